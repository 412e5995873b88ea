/*
 * Receives message 1 from IdListBuilder, adds each collected path to the fragment as a photo, and
 * then clears and nulls attachmentPaths so the batch is consumed once.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.os.Handler;
import android.os.Message;

class PendingMessageHandler extends Handler {

    final HiddenPublishFragment host;

    PendingMessageHandler(HiddenPublishFragment host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Expects attachmentPaths to have been filled by IdListBuilder before the message
                // arrives.
                for (String item : host.attachmentPaths) {
                    host.addPhoto(item);
                }

                host.attachmentPaths.clear();
                host.attachmentPaths = null;
                break;
        }

        super.handleMessage(msg);
    }
}
