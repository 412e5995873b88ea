package com.zendarel.ta.biz.widget.browser;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web views; screens extend it to follow progress and titles.
 */
public class WebChromeClientFactory extends WebChromeClient {

    public static WebChromeClient create() {
        return new WebChromeClientFactory();
    }
}
