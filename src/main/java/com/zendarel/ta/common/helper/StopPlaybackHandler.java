/*
 * Stops playback for any message, whatever its what code; it runs on the Looper of the thread that
 * built the manager.
 */
package com.zendarel.ta.common.helper;

import android.os.Handler;
import android.os.Message;

class StopPlaybackHandler extends Handler {
    final AudioRecordPlayManager manager;

    StopPlaybackHandler(AudioRecordPlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        manager.stopPlaying();
    }
}
