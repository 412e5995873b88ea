/*
 * Runs on the worker thread started by play. It downloads the URL into the manager's filePath,
 * then prepares and starts the shared MediaPlayer. Any failure, including a null stream, posts
 * message 1, so playback is stopped through the handler.
 */
package com.zendarel.ta.common.helper;

class DownloadPlayTask implements Runnable {
    final AudioRecordPlayManager manager;
    final String                 path;

    DownloadPlayTask(AudioRecordPlayManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            manager.downloadAudio(path);
            manager.mediaPlayer.prepare();
            manager.mediaPlayer.start();
            manager.mediaPlayer.getDuration();
            manager.mediaPlayer.setOnCompletionListener(new DownloadCompletionListener(this));

        } catch (Exception e) {
            manager.playbackHandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
}
