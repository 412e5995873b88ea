/*
 * Playback-finished hook for MediaPlayView: resets the progress display and then stops the
 * countdown timer, whichever file path finished.
 */
package com.zendarel.ta.biz.widget;

import com.zendarel.ta.common.helper.AudioRecordPlayManager;

class MediaPlayCompletionCallback implements AudioRecordPlayManager.PlaybackListener {
    final MediaPlayView owner;

    MediaPlayCompletionCallback(MediaPlayView owner) {
        this.owner = owner;
    }

    @Override
    public void onPlaybackFinished(String filePath) {
        owner.resetProgress();
        owner.stopTimer();
    }
}
