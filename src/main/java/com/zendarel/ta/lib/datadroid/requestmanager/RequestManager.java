package com.zendarel.ta.lib.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zendarel.ta.lib.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends requests to the RequestService and reports their results to the listeners on the main
 * thread. While a request is running, an equal request (same type, path and parameters) is not
 * sent again: its listener waits for the running one (each listener is told once).
 */
public class RequestManager {

    /**
     * Receives the result of a request on the main thread.
     */
    public interface RequestListener extends EventListener {

        /**
         * @param resultData the Bundle returned by the request's operation
         */
        void onRequestFinished(Request request, Bundle resultData);

        /**
         * @param resultData an empty Bundle, never null
         * @param statusCode the HTTP status of a connection error, or -1
         * @param errorType  RequestService.ERROR_TYPE_CONNECTION (1) or ERROR_TYPE_DATA (2)
         */
        void onRequestError(Request request, Bundle resultData, int statusCode, int errorType);
    }

    private final RequestService service;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The listeners of each running request.
     */
    private final HashMap<Request, List<RequestListener>> pending = new HashMap<Request, List<RequestListener>>();

    protected RequestManager(Context context, RequestService service) {
        this.service = service;
    }

    /**
     * Sends the request; the listener (which may be null) gets its result on the main thread.
     */
    public void execute(final Request request, RequestListener listener) {
        final List<RequestListener> listeners;
        synchronized (pending) {
            if (pending.containsKey(request)) {
                // A listener already waiting for this request is told once, not once per call.
                if (listener != null && !pending.get(request).contains(listener)) {
                    pending.get(request).add(listener);
                }
                return;
            }
            listeners = new ArrayList<RequestListener>();
            if (listener != null) {
                listeners.add(listener);
            }
            pending.put(request, listeners);
        }
        service.execute(request, new RequestListener() {
            @Override
            public void onRequestFinished(final Request request, final Bundle resultData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RequestListener l : finish(listeners)) {
                            l.onRequestFinished(request, resultData);
                        }
                    }
                });
            }

            @Override
            public void onRequestError(final Request request, final Bundle resultData,
                                       final int statusCode, final int errorType) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RequestListener l : finish(listeners)) {
                            l.onRequestError(request, resultData, statusCode, errorType);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds a listener to a running request equal to the given one; does nothing if none runs.
     */
    public void addRequestListener(RequestListener listener, Request request) {
        if (listener == null) {
            return;
        }
        synchronized (pending) {
            List<RequestListener> listeners = pending.get(request);
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes the finished request (found by its listener list, as its parameters may have
     * changed since it was sent) and returns a copy of its listeners.
     */
    private List<RequestListener> finish(List<RequestListener> listeners) {
        synchronized (pending) {
            Iterator<Map.Entry<Request, List<RequestListener>>> it = pending.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue() == listeners) {
                    it.remove();
                }
            }
            return new ArrayList<RequestListener>(listeners);
        }
    }
}
