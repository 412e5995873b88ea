/*
 * Recording panel driving the shared AudioRecordPlayManager. startRecording shows the view, checks
 * external storage, and then starts the recorder, a one-second RecordTimerTask and a wave runnable
 * posted 200 ms later. stopRecording halts all three. Unless cancelled is set, it reports
 * onRecordFinished only when the output file lasts at least one second. cancelRecording stops
 * everything without checking the file or notifying. The end button calls stopRecording, and a
 * RecordErrorHandler holding this view is registered with the manager.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.lib.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PublishRecordView extends LinearLayout implements View.OnClickListener {

    // the 12 audio wave images
    TextView timeText;
    private Button endRecordButton;
    ImageView waveImage1;
    ImageView waveImage2;
    ImageView waveImage3;
    ImageView waveImage4;
    ImageView waveImage5;
    ImageView waveImage6;
    ImageView waveImage7;
    ImageView waveImage8;
    ImageView waveImage9;
    ImageView waveImage10;
    ImageView waveImage11;
    ImageView waveImage12;
    /**
     * Kept for string lookups and toasts.
     */
    Context context;
    // the recording audio time length(second)
    int elapsedSeconds;
    // record duration timer
    private Timer timer;
    /**
     * A fresh one is needed for each start, because java.util.Timer cannot reschedule a task once
     * it has been scheduled or cancelled.
     */
    private TimerTask timerTask;
    // recording state
    private boolean recording;
    // recording cancelled
    boolean cancelled;
    // listener to notify UI
    private RecordListener listener;

    // handler for display audio wave image
    Handler handler = new Handler();
    // the wave image display timer
    int tickCount = 0;
    // the wave image count
    int[] waveLevels = new int[12];

    /**
     * Posted 200 ms after a start and removed on stop.
     */
    Runnable waveRunnable = new AudioLevelUpdater(this);

    public PublishRecordView(Context context) {
        super(context);
        initViews(context);
    }

    public PublishRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PublishRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout into this LinearLayout, binds the twelve wave images, label and button,
     * and registers the error handler at construction.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.publish_record_layout, this);
        // 初始化布局组件
        timeText = (TextView) findViewById(R.id.tv_audio_time_len);
        waveImage1 = (ImageView) findViewById(R.id.img_01);
        waveImage2 = (ImageView) findViewById(R.id.img_02);
        waveImage3 = (ImageView) findViewById(R.id.img_03);
        waveImage4 = (ImageView) findViewById(R.id.img_04);
        waveImage5 = (ImageView) findViewById(R.id.img_05);
        waveImage6 = (ImageView) findViewById(R.id.img_06);
        waveImage7 = (ImageView) findViewById(R.id.img_07);
        waveImage8 = (ImageView) findViewById(R.id.img_08);
        waveImage9 = (ImageView) findViewById(R.id.img_09);
        waveImage10 = (ImageView) findViewById(R.id.img_10);
        waveImage11 = (ImageView) findViewById(R.id.img_11);
        waveImage12 = (ImageView) findViewById(R.id.img_12);
        endRecordButton = (Button) findViewById(R.id.btn_end_record);
        endRecordButton.setOnClickListener(this);
        AudioRecordPlayManager.getInstance().setHandler(new RecordErrorHandler(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_end_record:
                stopRecording();
                break;
        }
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        // The view becomes visible even when the storage check fails.
        setVisibility(VISIBLE);
        /*
         * 检测SD卡是否存在
         */
        if (!Environment.getExternalStorageDirectory().exists()) {
            showToast(context.getString(R.string.record_find_no_sdcard));
        } else {
            recording = true;
            // Registered again on each start, because cancelRecording sets the manager's handler
            // to null.
            AudioRecordPlayManager.getInstance().setHandler(new RecordErrorHandler(this));
            // 开始录制录音
            AudioRecordPlayManager.getInstance().startRecording();
            // initialize the record state
            elapsedSeconds = 0;
            // start the timer and task
            startTimer();
            // start updating the wave images
            handler.postDelayed(waveRunnable, 200);
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        recording = false;
        // 停止录制录音
        AudioRecordPlayManager.getInstance().stopRecording();
        // stop the timer
        stopTimer();
        // stop the image level
        handler.removeCallbacks(waveRunnable);
        // cancelled chooses between the cancel path, which calls onRecordCancelled, and the
        // duration-checked finish path.
        if (cancelled) {
            // notify listener
            if (listener != null) {
                listener.onRecordCancelled();
            }
            setVisibility(GONE);
        } else {
            String path = AudioRecordPlayManager.getInstance().getOutputPath();
            // Integer division by 1000 truncates, so 1800 gives 1 and 900 gives 0, which counts as
            // too short.
            int duration = AudioRecordPlayManager.getInstance().getFileDuration(path) / 1000;
            //录音时间小于1 s 结束录音
            if (duration < 1) {
                showToast(context.getString(R.string.record_time_short));
                setVisibility(GONE);
            } else {
                // notify listener
                if (listener != null) {
                    listener.onRecordFinished();
                }
                setVisibility(GONE);
            }
        }
    }

    /**
     * Timer and task are created lazily; the first tick is after 1 s, then one every second.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new RecordTimerTask(this);
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 1000, 1000); // delayed 1s and period 1s
        }
    }

    /**
     * Both are cancelled and nulled so the next start builds new ones; the second counter resets
     * to 0.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        elapsedSeconds = 0;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Clears the manager's handler first, then stops without checking the file or calling the
     * listener.
     */
    public void cancelRecording() {
        recording = false;
        AudioRecordPlayManager.getInstance().setHandler(null);
        AudioRecordPlayManager.getInstance().stopRecording();
        stopTimer();
        setVisibility(GONE);
    }

    void showToast(String msg) {
        ToastUtils.show(context, msg);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Finished fires after a stop whose file lasts at least one second; cancelled fires on stop
     * when cancelled is set.
     */
    public interface RecordListener {
        void onRecordFinished();

        void onRecordCancelled();
    }
    
}
