/*
 * Stops playback directly when a locally played file ends, which restores the audio mode, notifies
 * the listener and cancels the timer.
 */
package com.zendarel.ta.common.helper;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioRecordPlayManager manager;

    PlaybackCompletionListener(AudioRecordPlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        manager.stopPlaying();
    }
}
