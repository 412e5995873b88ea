/*
 * Drives the recording meter of a PublishRecordView. Each run either ends the recording once the
 * elapsed counter reaches 300, or does all of the following: shows the counter, turns the
 * recorder's current volume level into a tick count, fills twelve bar levels at random below that
 * count, sets each bar's drawable, and queues view.waveRunnable on the view's handler 100 ms
 * later. RecordTimerTask advances the counter; this class only reads it.
 */
package com.zendarel.ta.biz.widget;

import android.widget.ImageView;

import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;

class AudioLevelUpdater implements Runnable {
    AudioLevelUpdater(PublishRecordView view) {
	this.view = view;
    }
    
    public void run() {
	
	// 语音录制上限处理
	if (view.elapsedSeconds >= 300) {
	    view.showToast(view.context.getString(R.string.record_too_long));
	    view.stopRecording();
	} else {
	    // Concatenating with an empty string passes a CharSequence; passing the int itself would
	    // select TextView's resource-id overload.
	    view.timeText.setText("" + view.elapsedSeconds);
	    
	    final int amplitude = AudioRecordPlayManager.getInstance()
		    .getVolumeLevel();
	    // Louder input gives more ticks: a level of 7 gives 3 and 25 gives 5. From 30 up the count
	    // is the level divided by 10, so 47 gives 4.
	    if (amplitude < 1) {
		view.tickCount = 1;
	    } else if (amplitude >= 1 && amplitude < 5) {
		view.tickCount = 2;
	    } else if (amplitude >= 5 && amplitude < 10) {
		view.tickCount = 3;
	    } else if (amplitude >= 10 && amplitude < 20) {
		view.tickCount = 4;
	    } else if (amplitude >= 20 && amplitude < 30) {
		view.tickCount = 5;
	    } else {
		view.tickCount = amplitude / 10;
	    }
	    if (amplitude == 0) {
		for (int i = 0; i < 12; i++)
		    view.waveLevels[i] = 0;
		
	    } else {
		for (int i = 0; i < 12; i++) {
		    // Each bar gets a random whole number from 0 to tickCount minus 1; with tickCount 3
		    // that is 0, 1 or 2.
		    view.waveLevels[i] = Math.abs((int) (Math.random() * view.tickCount));
		}
	    }
	    updateLevels(view.waveLevels);
	    
	    // Only this branch queues the next run, so once the limit branch runs the cycle stops.
	    view.handler.postDelayed(view.waveRunnable, 100);
	}
    }
    
    private void applyBackgroundRes(ImageView v, int resId) {
	v.setBackgroundResource(resId);
    }
    
    /**
     * Level 0 maps to audio_level1 and so on up to level 5 to audio_level6; any higher level also
     * shows audio_level6.
     */
    private void applyLevelImage(ImageView v, int level) {
	switch (level) {
	case 0:
	    applyBackgroundRes(v, R.drawable.audio_level1);
	    break;
	case 1:
	    applyBackgroundRes(v, R.drawable.audio_level2);
	    break;
	
	case 2:
	    applyBackgroundRes(v, R.drawable.audio_level3);
	    break;
	
	case 3:
	    applyBackgroundRes(v, R.drawable.audio_level4);
	    break;
	
	case 4:
	    applyBackgroundRes(v, R.drawable.audio_level5);
	    break;
	
	case 5:
	    applyBackgroundRes(v, R.drawable.audio_level6);
	    break;
	
	default:
	    applyBackgroundRes(v, R.drawable.audio_level6);
	    break;
	}
    }
    
    private void updateLevels(int[] levels) {
	for (int i = 0; i < 12; i++) {
	    // bar images are numbered from 1
	    switch (i + 1) {
	    case 1:
		applyLevelImage(view.waveImage1, levels[i]);
		break;
	    
	    case 2:
		applyLevelImage(view.waveImage2, levels[i]);
		break;
	    
	    case 3:
		applyLevelImage(view.waveImage3, levels[i]);
		break;
	    
	    case 4:
		applyLevelImage(view.waveImage4, levels[i]);
		break;
	    
	    case 5:
		applyLevelImage(view.waveImage5, levels[i]);
		break;
	    
	    case 6:
		applyLevelImage(view.waveImage6, levels[i]);
		break;
	    
	    case 7:
		applyLevelImage(view.waveImage7, levels[i]);
		break;
	    
	    case 8:
		applyLevelImage(view.waveImage8, levels[i]);
		break;
	    
	    case 9:
		applyLevelImage(view.waveImage9, levels[i]);
		break;
	    
	    case 10:
		applyLevelImage(view.waveImage10, levels[i]);
		break;
	    
	    case 11:
		applyLevelImage(view.waveImage11, levels[i]);
		break;
	    
	    case 12:
		applyLevelImage(view.waveImage12, levels[i]);
		break;
	    }
	}
    }
    
    final PublishRecordView view;
}
