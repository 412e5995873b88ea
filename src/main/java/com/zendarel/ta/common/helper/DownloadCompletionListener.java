/*
 * Posts message 1 to the manager's playbackHandler when downloaded audio finishes, so stopPlaying
 * runs on that handler's thread.
 */
package com.zendarel.ta.common.helper;

import android.media.MediaPlayer;

class DownloadCompletionListener implements MediaPlayer.OnCompletionListener {
    final DownloadPlayTask task;

    DownloadCompletionListener(DownloadPlayTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        task.manager.playbackHandler.sendEmptyMessage(1);
    }
}
