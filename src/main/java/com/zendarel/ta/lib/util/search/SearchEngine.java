package com.zendarel.ta.lib.util.search;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Web search for a piece of text, shown in the given web view.
 */
public class SearchEngine {

    private static final String SEARCH_URL = "https://www.baidu.com/s";

    /**
     * Loads the results page for keyword, with resultCount results on the page.
     */
    public static void search(String keyword, WebView view, int resultCount) {
        String url = Uri.parse(SEARCH_URL).buildUpon()
                .appendQueryParameter("wd", keyword)
                .appendQueryParameter("rn", String.valueOf(resultCount))
                .build().toString();
        view.loadUrl(url);
    }
}
