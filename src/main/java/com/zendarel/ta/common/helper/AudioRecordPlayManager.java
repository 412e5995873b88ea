/*
 * Singleton helper that records microphone audio to an MP3 file and plays audio files, either
 * local ones or ones downloaded first. startRecording picks an output path and hands capture to
 * RecordThread, which shares this object's fields (the recording flag, audioRecord, volumeLevel
 * and handler) and reports status to handler; stopRecording only clears the flag. play saves and
 * switches the audio mode, starts the shared MediaPlayer directly or through DownloadPlayTask, and
 * starts a one-second timer that drives elapsedSeconds. Playback ends in stopPlaying, reached from
 * the completion listeners, from StopPlaybackHandler messages or from callers, which restores the
 * mode, notifies playbackListener and cancels the timer.
 */
package com.zendarel.ta.common.helper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.lib.datadroid.network.UserAgents;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.net.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordPlayManager {

    static {
        // Loads the native mp3lame library when the class loads; if it is missing, the error is
        // logged and class loading goes on.
        try { System.loadLibrary("mp3lame"); } catch (UnsatisfiedLinkError e) { Logger.warn("mp3lame not loaded; SimpleLame encodes in Java"); }
    }

    /**
     * volatile so the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile AudioRecordPlayManager instance;

    /**
     * Must run on a thread with a Looper, because StopPlaybackHandler uses the no-argument Handler
     * constructor, which binds to the current thread's Looper.
     */
    public AudioRecordPlayManager() {
        audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        playbackHandler = new StopPlaybackHandler(this);
    }

    // ////////////////////////////////////////////////////
    // 音频录制相关参数变量
    // LAME相关变量
    int sampleRate = 8000;
    // 是否录制音频
    boolean recording = false;
    /**
     * Receives empty status messages from startRecording (2) and RecordThread (0, 1, 3 to 9); when
     * it is null nobody is told.
     */
    Handler handler;
    /**
     * Last block level written by RecordThread as 10 * log10 of the mean squared sample.
     */
    int volumeLevel    ;
    /**
     * Mode captured by play and put back by finishPlayback.
     */
    int savedAudioMode ;
    /**
     * Whole seconds since the last play, reset to 0 by play and incremented by ProgressTimerTask.
     */
    int elapsedSeconds ;
    public PlaybackListener playbackListener;
    /**
     * A single player is reused for every play and duration query, with reset before each new data
     * source.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Any message posted here stops playback.
     */
    Handler playbackHandler;
    /**
     * The file being played or downloaded into; set by play and cleared to null by finishPlayback.
     */
    private String filePath;
    private AudioManager audioManager = null;
    /**
     * startTimer builds a fresh Timer and task each time, because a cancelled TimerTask cannot be
     * scheduled again.
     */
    private Timer timer;
    private TimerTask progressTask;
    /**
     * Target MP3 path for the current recording, chosen by startRecording before RecordThread
     * opens it.
     */
    String outputPath = "";
    /**
     * Created lazily by startRecording; RecordThread releases and nulls it when capture ends.
     */
    AudioRecord audioRecord = null;

    // ////////////////////////////////////////////////////
    public static AudioRecordPlayManager getInstance() {
        if (instance == null) {
            synchronized (AudioRecordPlayManager.class) {
                if (instance == null)
                    instance = new AudioRecordPlayManager();
            }
        }

        return instance;
    }

    /**
     * The AudioRecord buffer is twice the given size, and startRecording takes that size from
     * getMinBufferSize.
     */
    private void createAudioRecord(int bufferSize) {
        //指定使用MediaRecorder的门源类型为MIC麦克风，所有的Android设备都有该音频源；
        //采样频率,一般为8000Hz(电话采样频率)就可以了
        //音频数据格式, PCM 16位每个样本, 保证设备支持，PCM 8位每个样本。不过得先检测实际是否支持。
        //声道设置：android支持双声道立体声和单声道。MONO单声道，一般手机的mic都是单声道的。大部分手机还不支持立体声录音
        //指定缓冲区大小
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 开启后台录音线程
     */
    public void startRecording() {
        // recording only becomes true inside RecordThread, so this guard refuses a start while a
        // capture loop is running.
        if (recording) return;
        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize < 0) {
            // AudioRecord.getMinBufferSize can return an error
            if (handler != null) handler.sendEmptyMessage(2);
            return;
        }
        // RecordThread nulls the recorder after each capture, so a new one is normally built here.
        if (audioRecord == null) {
            createAudioRecord(minBufferSize);
        }

        // The current time in milliseconds plus the fixed suffix gives each recording its own
        // name, which FileUtils2.getAudioCachePath turns into a full path.
        final String outputFileName = System.currentTimeMillis() + "ruguojiaudio";
        outputPath = FileUtils2.getAudioCachePath(MyApplication.getInstance(), outputFileName + ".mp3");

        // minBufferSize also becomes the number of samples RecordThread asks for on each read.
        Thread recordingThread = new RecordThread(this, minBufferSize);
        recordingThread.start();
    }

    public void stopRecording() {
        recording = false;
    }

    /**
     * Loads the path into the shared player and returns its duration in milliseconds, or 0 when
     * loading throws IOException; whatever the player held before is reset.
     */
    public int getFileDuration(String recordingPath) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(recordingPath);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            return duration;
        } catch (IOException e) {
            Logger.debug("TreeAudioManager play fail", e.toString());
        }
        return 0;
    }

    /**
     * Play audio
     * : url = null, 保存目录filePath存在
     * : url != null, 播放下载url
     *
     * @param fileName 文件名称
     * @param fileUrl  文件下载url
     */
    public void play(String fileName, String fileUrl, int firstTip, PlaybackListener listener) {
        // filePath is both the local file to play and the destination of a download.
        this.filePath = fileName;
        this.playbackListener = listener;
        elapsedSeconds = 0;

        // Saved before switching to MODE_NORMAL so that finishPlayback can restore the previous
        // mode.
        savedAudioMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // With a null or empty URL the local file plays at once on this thread; otherwise a worker
        // thread downloads it and then plays it.
        if (TextUtils.isEmpty(fileUrl)) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.getDuration();
                // Completion here calls stopPlaying directly, while the download path goes through
                // playbackHandler.
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            } catch (IOException e) {
                Logger.debug("TreeAudioManager play fail", e.toString());
                // A failed prepare still runs finishPlayback, so the listener is told and the mode
                // is restored.
                stopPlaying();
            }
        } else {
            Thread thread = new Thread(new DownloadPlayTask(this, fileUrl));
            thread.start();
        }

        // The timer starts in both branches, so for a download elapsedSeconds also counts the
        // download time.
        startTimer();
    }

    /**
     * Called from DownloadPlayTask; it returns with the player reset and filePath set as its data
     * source, ready for prepare.
     */
    final void downloadAudio(String url) throws IOException {
        Map<String, Object> options = new HashMap<String, Object>(0);
        Map<String, String> headers = new HashMap<String, String>(0);
        Map<String, String> params = new HashMap<String, String>(0);
        com.nostra13.universalimageloader.core.download.BaseImageDownloader downloader = new com.nostra13.universalimageloader.core.download.BaseImageDownloader(MyApplication.getInstance());
        // The downloader options carry a User-Agent header under "header" and the session id and
        // uid under "parameters".
        headers.put("User-Agent", UserAgents.getUserAgent(MyApplication.getInstance()));
        options.put("header", headers);
        Session session = SessionManager.getInstance().getSession();
        params.put("session_id", session.sessionId);
        params.put("uid", String.valueOf(session.uid));
        options.put("parameters", params);
        InputStream in = downloader.getStream(url, options);
        if (in != null) {
            byte[] buffer = new byte[128];
            File file = new File(filePath);
            // Missing parent directories are created before the file is written.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                mediaPlayer.setDataSource(filePath);
            }
            // Opening the stream truncates any existing file, so the download replaces it.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                int count;
                // Copies in 128-byte chunks until read returns 0 or -1.
                while ((count = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown after logging so that DownloadPlayTask's catch posts the stop message.
                throw e;
            } finally {
                fos.close();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // reset clears the earlier state so that setDataSource is accepted for the complete
            // file.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
        } else {
            // A null stream also becomes an exception and takes the same stop path.
            throw new RuntimeException("stream is null");
        }
    }

    /**
     * Notifies and cleans up first, then stops and resets the player; a stop in an unexpected
     * player state is only logged.
     */
    public void stopPlaying() {
        finishPlayback();
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) {
            Logger.debug("TreeAudioManager stop play fail", e.toString());
        }
    }

    /**
     * The listener receives filePath before it is cleared.
     */
    private void finishPlayback() {
        audioManager.setMode(savedAudioMode);
        if (playbackListener != null) {
            playbackListener.onPlaybackFinished(filePath);
        }
        filePath = null;
        stopTimer();
    }

    /**
     * Ticks come every 1000 ms after a first delay of 1000 ms; for example, 2.5 s after play
     * elapsedSeconds reads 2.
     */
    private void startTimer() {
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new ProgressTimerTask(this);
        }

        if (timer != null && progressTask != null) {
            timer.schedule(progressTask, 1000L, 1000L);
        }
    }

    /**
     * Both references are nulled so the next startTimer builds new ones.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    // ////////////////////////////////////////////////////
    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    // ////////////////////////////////////////////////////
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPlayingPath(String fileName) {
        return mediaPlayer.isPlaying() && filePath.equals(fileName);
    }

    // ////////////////////////////////////////////////////
    public int getVolumeLevel() {
        return volumeLevel;
    }

    /**
     * Set this before startRecording to receive its status messages.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Called with the played path when playback ends, whether by completion, by failure or by
     * stopPlaying.
     */
    public interface PlaybackListener {
        void onPlaybackFinished(String path);
    }
}
