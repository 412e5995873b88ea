/*
 * Holds one process-wide record of the current WebView and its page state: the view, URL, mode,
 * title and a ready flag. Callers set these fields as the page loads, and isEditReady reports true
 * only when ready is set and mode is 1. reset drops the view and clears ready, URL and mode, but
 * leaves the title as it was.
 */
package com.zendarel.ta.common.helper;

import android.webkit.WebView;

public class WebViewState {

    protected static WebViewState instance;

    public static synchronized WebViewState getInstance() {
        if (instance == null) {
            instance = new WebViewState();
        }
        
        return instance;
    }
    
    private WebView webView;    
    private boolean ready = false;
    private String url;
    private int mode;
    private String title;
    
    public void setWebView(WebView view) {
        webView = view;
    }

    public WebView getWebView() {
        return webView;
    }

    public void reset() {
        webView = null;
        
        ready = false;
        url = "";
        mode = 0;
    }
    
    public void setUrl(String u) {
        url = u;
    }

    public String getUrl() {
        return url;
    }
    
    public void setMode(int m) {
        mode = m;
    }
    
    /**
     * 检测浏览器事件准备完成
     */
    public boolean isEditReady() {
        return ready && mode == 1;
    }
    
    public void setReady(boolean r) {
        ready = r;
    }
    
    public void setTitle(String t) {
        title = t;
    }
    
    public String getTitle() {
        return title;
    }
    
}
