/*
 * Plays a single audio clip from a compact row with a cover button, a remaining-time label and a
 * progress bar. `bindAudio` or the setters give it a local path, a remote URL and a length in
 * seconds. A tap on the cover goes through `onClick` to the shared `AudioRecordPlayManager`
 * singleton, so starting one view stops whatever any view was playing. While a clip plays, a
 * `java.util.Timer` task fires once a second and an animator drives the bar from its current value
 * to 100 over the clip's length. `bindAudio` checks the manager's current path so a recycled view
 * can pick up a clip that is already playing.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.net.model.item.entity.segment.AudioProfile;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayView extends RelativeLayout implements View.OnClickListener {

	public interface MediaPlayListener {

	}

	// style
	private Context context;
	private int style = 1;
	// button
	private RoundedImageView coverView;
	// path
	String audioPath; // real path
	/**
	 * Remote source; `startPlay` clears it when the file at `audioPath` exists, so only the local
	 * copy is passed on.
	 */
	private String audioUrl; // url path
	// time
	TextView leftTimeView;
	/**
	 * Clip length in seconds; it sets both the starting countdown value and the animator duration.
	 */
	int timeLength;
	/**
	 * Seconds remaining, counted down from `timeLength`.
	 */
	int currentTime;
	private SeekBar progressBar;
	com.nineoldandroids.animation.ObjectAnimator progressAnimator;
	// handler
	Handler handler;
	private Timer progressTimer;
	private TimerTask progressTask;
	private MediaPlayListener listener;
	private ImageView mediaLeftView;
	private LinearLayout mediaLayout;
	private boolean autoPlay = false;

	public MediaPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.media_play_view, this);

		coverView = (RoundedImageView) this.findViewById(R.id.img_play_state);
		leftTimeView = (TextView) this.findViewById(R.id.tv_left_time);
		progressBar = (SeekBar) this.findViewById(R.id.play_bar);
		progressBar.setProgress(0);
		// The bar only shows progress; it is disabled so the user cannot drag it to seek.
		progressBar.setEnabled(false);
		coverView.setOnClickListener(this);

		// Nothing is bound yet, so `timeLength` is 0 and the label reads "00:00".
		showTime(leftTimeView, timeLength);

		// for handler
		handler = new MediaPlayHandler(this);

		mediaLeftView = (ImageView) findViewById(R.id.img_media_left);
		mediaLayout = (LinearLayout) findViewById(R.id.ll_media);
		setStyle(1);
	}

	public void setListener(MediaPlayListener listener) {
		this.listener = listener;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
		showTime(leftTimeView, timeLength);
	}

	public void bindAudio(AudioProfile audio) {
		if (audio == null) {
			return;
		}
		// A URL carrying the file prefix is already local, so the prefix is stripped to get the
		// path. Any other URL is mapped to the cache file named by `audioName`.
		if (audio.audioURL != null && audio.audioURL.startsWith(UriPrefixes.filePrefix)) {
			audioPath = audio.audioURL.substring(UriPrefixes.filePrefix.length());
		} else {
			audioPath = FileUtils2.getAudioCachePath(MyApplication.getInstance(), audio.audioName);
		}
		audioUrl = audio.audioURL;
		timeLength = audio.timeLength;
		showTime(leftTimeView, timeLength);
		// If the manager is already playing this path, the label shows the time left rather than
		// the full length. For example, a 30 s clip with 12 s elapsed shows 18 s ("00:18").
		if (AudioRecordPlayManager.getInstance().isPlayingPath(audioPath)) {
			currentTime = timeLength - AudioRecordPlayManager.getInstance().getElapsedSeconds();
			onPlayStarted();
			showTime(leftTimeView, currentTime);
		} else {
			resetProgress();
		}
	}

	/**
	 * Formats seconds as zero-padded mm:ss. For example, 75 gives min 1, sec 15, and so "01:15".
	 * 605 gives "10:05". Zero or negative input shows "00:00". The minutes are not capped, so 6000
	 * gives "100:00".
	 */
	final void showTime(TextView textView, int time) {
		int min = time / 60;
		int sec = time % 60;
		if (min == 0) {
			if (sec <= 0) {
				textView.setText("00:00");
			} else if (sec >= 10) {
				textView.setText("0" + min + ":" + sec);
			} else {
				textView.setText("0" + min + ":0" + sec);
			}
		} else if (sec == 0) {
			if (min >= 10) {
				textView.setText(min + ":00");
			} else {
				textView.setText("0" + min + ":00");
			}
		} else if (sec >= 10) {
			if (min >= 10) {
				textView.setText(min + ":" + sec);
			} else {
				textView.setText("0" + min + ":" + sec);
			}
		} else {
			if (min >= 10) {
				textView.setText(min + ":0" + sec);
			} else {
				textView.setText("0" + min + ":0" + sec);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_play_state: {
			// While anything is playing, the view first checks whether it is a different clip and
			// then stops it. It restarts only in that case, so tapping the clip that is playing
			// acts as a stop toggle.
			if (AudioRecordPlayManager.getInstance().isPlaying()) {
				// stop old
				boolean newStart = (!AudioRecordPlayManager.getInstance().isPlayingPath(audioPath));
				stop();
				// need to play
				if (newStart) {
					startPlay();
				}
			} else {
				startPlay();
			}
			break;
		}
		}
	}

	private void startPlay() {
		// Stops any playback from any view first, so only one clip plays at a time.
		stopPlayer();
		currentTime = timeLength;
		if (FileUtils2.fileExists(audioPath)) {
			audioUrl = null;
		}
		AudioRecordPlayManager.getInstance().play(audioPath, audioUrl, timeLength, new MediaPlayCompletionCallback(this));
		onPlayStarted();
		// start timer
		startTimer();
		// start progress
		progressAnimator = com.nineoldandroids.animation.ObjectAnimator.ofInt(this.progressBar, "progress", new int[]{100});
		progressAnimator.setDuration(timeLength * 1000);
		progressAnimator.start();
	}

	public void stop() {
		stopPlayer();
	}

	/**
	 * Reuses the timer and task fields when present. The task first fires after 1 s and then every
	 * 1 s.
	 */
	private void startTimer() {
		// for progress bar
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new CountdownTask(this);
		}
		if (progressTimer != null && progressTask != null) {
			progressTimer.schedule(progressTask, 1000, 1000);
		}
	}

	/**
	 * Both fields are nulled after cancelling because a cancelled `Timer` or `TimerTask` cannot be
	 * scheduled again; the next `startTimer` then builds fresh ones.
	 */
	final void stopTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	public void onPlayStarted() {

	}

	/**
	 * Restores the full-length label. The bar is zeroed only once an animator exists, meaning a
	 * play has been started from this view.
	 */
	public void resetProgress() {
		showTime(leftTimeView, timeLength);
		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressBar.setProgress(0);
		}
	}

	public void stopPlayer() {
		if (AudioRecordPlayManager.getInstance().isPlaying()) {
			AudioRecordPlayManager.getInstance().stopPlaying();
		}
	}

	public void showMediaLeft() {
		mediaLeftView.setVisibility(View.VISIBLE);
	}

	public void hideMediaLeft() {
		mediaLeftView.setVisibility(View.GONE);
	}

	/**
	 * Styles 1 to 4 each size the cover square and give the right-hand view the same height. Style
	 * 4 uses the smaller height and white time text. Any other value changes only the stored
	 * field.
	 */
	public void setStyle(int style) {
		this.style = style;
		switch (this.style) {
		case 1: {
			leftTimeView.setTextColor(context.getResources().getColor(R.color.black_trans_26_color));
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linkHeight, linkHeight);
			coverView.setLayoutParams(params);
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			mediaLeftView.setLayoutParams(leftParams);
			setBackgroundResource(R.drawable.bg_light_gray_corner);
			break;
		}
		case 2: {
			leftTimeView.setTextColor(context.getResources().getColor(R.color.black_trans_26_color));
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linkHeight, linkHeight);
			coverView.setLayoutParams(params);
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			mediaLeftView.setLayoutParams(leftParams);
			setBackgroundResource(R.drawable.bg_gray_corner);
			break;
		}
		case 3: {
			leftTimeView.setTextColor(context.getResources().getColor(R.color.black_trans_26_color));
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linkHeight, linkHeight);
			coverView.setLayoutParams(params);
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			mediaLeftView.setLayoutParams(leftParams);
			setBackgroundResource(R.drawable.bg_gray_corner);
			break;
		}
		case 4: {
			leftTimeView.setTextColor(context.getResources().getColor(R.color.white_color));
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_small_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linkHeight, linkHeight);
			coverView.setLayoutParams(params);
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			mediaLeftView.setLayoutParams(leftParams);
			setBackgroundResource(R.drawable.bg_white_trans_corner);
			break;
		}
		}
	}

}
