package com.zendarel.ta.lib.datadroid.service;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager.RequestListener;
import com.zendarel.ta.lib.datadroid.util.DataDroidLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a pool of getMaximumNumberOfThreads() worker threads: each request is handed to
 * the Operation that getOperationForType returns for its type. It is not an Android Service; the
 * RequestManager gets an instance and gives it the requests.
 */
public abstract class RequestService {

    /**
     * errorType of onRequestError: the server could not be reached or answered with an HTTP
     * error (statusCode is the HTTP status, or -1 if there was none).
     */
    public static final int ERROR_TYPE_CONNECTION = 1;
    /**
     * errorType of onRequestError: the answer could not be read, or no operation handles the type.
     */
    public static final int ERROR_TYPE_DATA = 2;

    private static final String LOG_TAG = RequestService.class.getSimpleName();

    /**
     * The work of one request type, run on a worker thread.
     */
    public interface Operation {
        Bundle execute(Context context, Request request) throws ConnectionException, DataException;
    }

    private final Context context;
    private ExecutorService executor;

    public RequestService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return how many requests may run at the same time
     */
    protected int getMaximumNumberOfThreads() {
        return 1;
    }

    /**
     * @return the operation for the request type, or null if the type is unknown
     */
    public abstract Operation getOperationForType(int requestType);

    /**
     * Runs the request on a worker thread and reports to the callback on that thread.
     */
    public void execute(final Request request, final RequestListener callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                process(request, callback);
            }
        });
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(getMaximumNumberOfThreads(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "RequestService-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    private void process(Request request, RequestListener callback) {
        Bundle result;
        try {
            Operation operation = getOperationForType(request.getRequestType());
            if (operation == null) {
                DataDroidLogger.error(LOG_TAG, "No operation for request type " + request.getRequestType(), null);
                callback.onRequestError(request, new Bundle(), -1, ERROR_TYPE_DATA);
                return;
            }
            result = operation.execute(context, request);
        } catch (ConnectionException e) {
            DataDroidLogger.error(LOG_TAG, "Connection error: " + request, e);
            callback.onRequestError(request, new Bundle(), e.getErrorCode(), ERROR_TYPE_CONNECTION);
            return;
        } catch (DataException e) {
            DataDroidLogger.error(LOG_TAG, "Data error: " + request, e);
            callback.onRequestError(request, new Bundle(), -1, ERROR_TYPE_DATA);
            return;
        } catch (RuntimeException e) {
            DataDroidLogger.error(LOG_TAG, "Runtime error: " + request, e);
            callback.onRequestError(request, new Bundle(), -1, ERROR_TYPE_DATA);
            return;
        }
        callback.onRequestFinished(request, result);
    }
}
