/*
 * UI-side handler for MediaPlayView ticks: for any message it shows the remaining currentTime
 * while this view's audioPath is playing, and the full timeLength otherwise, so a stopped view
 * shows its total duration.
 */
package com.zendarel.ta.biz.widget;

import android.os.Handler;
import android.os.Message;

import com.zendarel.ta.common.helper.AudioRecordPlayManager;

class MediaPlayHandler extends Handler {
    final MediaPlayView owner;

    MediaPlayHandler(MediaPlayView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (AudioRecordPlayManager.getInstance().isPlayingPath(owner.audioPath)) {
            owner.showTime(owner.leftTimeView, owner.currentTime);
        } else {
            owner.showTime(owner.leftTimeView, owner.timeLength);
        }
    }
}
