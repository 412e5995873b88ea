package com.zendarel.ta.common.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zendarel.ta.biz.widget.browser.ErrorRetryWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewJsBridge extends ErrorRetryWebViewClient {

    public interface ScriptExecutor {
        void execute(String script);
    }

    /**
     * Must be set before anything is dispatched or evaluated, because every script runs through
     * it.
     */
    private ScriptExecutor executor;
    /**
     * Keyed by generated JAVA_CB_ ids for native sends, and by script method names such as
     * _fetchQueue for evaluateWithCallback.
     */
    Map<String, Callback> callbacks = new HashMap<String, Callback>();
    /**
     * Page messages are routed by handlerName to these handlers; FetchQueueCallback reads the map
     * directly.
     */
    Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    BridgeHandler defaultHandler = new DefaultBridgeHandler();
    /**
     * Non-null only until the first flush; null afterwards tells queueMessage to dispatch
     * immediately.
     */
    List<BridgeMessage> pendingMessages = new ArrayList<BridgeMessage>();
    String bridgeScript = "IfnoteWebViewJsBridge.js";
    /**
     * Incremented for each send that has a callback, so generated ids differ.
     */
    long callbackCounter = 0;

    public WebViewJsBridge(Context context) {
        super(context);
    }

    public void setExecutor(ScriptExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean overriden;

        try {
            // The URL is percent-decoded as UTF-8 before the prefix checks, so callbacks receive
            // the decoded payload.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = BridgeUtils.escapeQuotes(url);

        if (url.startsWith("myforest://return/")) {
            handleResponse(url);
            overriden = true;
        } else if (url.startsWith("myforest://")) {
            requestFetchQueue();
            overriden = true;
        } else {
            overriden = super.shouldOverrideUrlLoading(webView, url);
        }
        
        return overriden;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        // The script is injected on every finished load, but only the first load finds held
        // messages to flush.
        if (bridgeScript != null) {
            BridgeUtils.loadScript(webView, bridgeScript);
        }

        flushMessages();
    }

    @Override
    public void onReceivedError(WebView webView, int code, String desc, String url) {
        super.onReceivedError(webView, code, desc, url);
    }

    public void handleResponse(String message) {
        String callbackId = BridgeUtils.extractCallbackId(message);
		Callback callback = callbacks.get(callbackId);
		String data = BridgeUtils.extractMessage(message);

		if (callback != null) {
			callback.onResponse(data);
			callbacks.remove(callbackId);
		}
    }

    private void enqueue(String handlerName, String messageData, Callback callback) {
        BridgeMessage message = new BridgeMessage();

        // Missing data is sent as an empty string instead of being left out of the JSON.
        if (!TextUtils.isEmpty(messageData)) {
            message.setData(messageData);
        } else {
        	message.setData("");
        }

        if (callback != null) {
            // Builds an id such as JAVA_CB_3_1520 from counter 3 and the calling thread's CPU time
            // of 1520 ms. The page returns this id as responseId.
            String callbackId = String.format(
    		        "JAVA_CB_%s", (++callbackCounter) + "_" + SystemClock.currentThreadTimeMillis());
            callbacks.put(callbackId, callback);
            message.setCallbackId(callbackId);
        }

        if (!TextUtils.isEmpty(handlerName)) {
            message.setHandlerName(handlerName);
        }

        queueMessage(message);
    }

    void queueMessage(BridgeMessage message) {
        if (pendingMessages != null) {
            pendingMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(BridgeMessage message) {
    	// The JSON sits inside a single-quoted JS string, so it is escaped again. A backslash not
    	// followed by u, t, r or n gets two more backslashes, and a quote with no backslash before
    	// it gets one. For data a"b, toJson gives {"data":"a\"b"}, and this becomes
    	// {\"data\":\"a\\\"b\"}, which the string literal reads back as the original JSON.
    	String jsonMessage = String.format("javascript:IfnoteWebViewJsBridge._handleMessageFromNative('%s');", 
    		message.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2").replaceAll("(?<=[^\\\\])(\")", "\\\\\""));

        // The script runs only on the main thread; called from any other thread, the message is
        // not sent.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        	executor.execute(jsonMessage);
        }
    }

    public void flushMessages() {
        if (pendingMessages != null) {
            for (BridgeMessage message : pendingMessages) {
                dispatchMessage(message);
            }
            // Setting null switches queueMessage to immediate dispatch for the rest of this
            // bridge's life.
            pendingMessages = null;
        }
    }

    public void requestFetchQueue() {
        // Asks the page for its queue and registers FetchQueueCallback, which handleResponse finds
        // under the key _fetchQueue.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        	evaluateWithCallback("javascript:IfnoteWebViewJsBridge._fetchQueue();", new FetchQueueCallback(this));
        }
    }

    public void evaluateWithCallback(String script, Callback callback) {
    	executor.execute(script);
        // A new registration under the same key replaces the earlier one.
        callbacks.put(BridgeUtils.cleanScript(script), callback);
    }

	public void send(String handlerName, String messageData, Callback callback) {
		enqueue(handlerName, messageData, callback);
	}
}
