/*
 * Stops the publish fragment's recording view on click; FirstActionClickListener is the one that
 * starts it.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {

    final HiddenPublishFragment host;

    SecondActionClickListener(HiddenPublishFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.recordView.stopRecording();
    }
}
