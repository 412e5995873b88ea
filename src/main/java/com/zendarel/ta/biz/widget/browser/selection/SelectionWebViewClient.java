package com.zendarel.ta.biz.widget.browser.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.zendarel.ta.common.bridge.WebViewJsBridge;

/**
 * Bridge client for a SelectionBridgeWebView: a text selection ends when another page starts.
 */
public class SelectionWebViewClient extends WebViewJsBridge {

    public SelectionWebViewClient(Context context) {
        super(context);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view instanceof SelectionBridgeWebView) {
            ((SelectionBridgeWebView) view).endSelection();
        }
    }
}
