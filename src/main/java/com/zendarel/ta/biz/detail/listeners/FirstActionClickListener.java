/*
 * Starts the publish fragment's recording view on click; SecondActionClickListener stops it.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {

    final HiddenPublishFragment host;

    FirstActionClickListener(HiddenPublishFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.recordView.startRecording();
    }
}
