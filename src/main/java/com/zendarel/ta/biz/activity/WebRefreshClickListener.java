/*
 * Click listener that shows the browser's popup dialog and then calls refresh on its web view,
 * whatever view was clicked.
 */
package com.zendarel.ta.biz.activity;

import android.view.View;

class WebRefreshClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    WebRefreshClickListener(final BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getPopupDialog().show();
        activity.webView.refresh();
    }
}
