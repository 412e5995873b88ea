/*
 * Click listener that passes any click on its view to the browser activity's captureAndCrop; the
 * clicked view itself is not used.
 */
package com.zendarel.ta.biz.activity;

import android.view.View;

class BrowserButtonListener implements View.OnClickListener {

    final BrowserActivity activity;

    BrowserButtonListener(final BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.captureAndCrop();
    }
}
