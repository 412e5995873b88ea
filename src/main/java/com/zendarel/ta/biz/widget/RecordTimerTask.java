/*
 * Adds one to view.elapsedSeconds and logs it each time its Timer fires; AudioLevelUpdater reads
 * that count.
 */
package com.zendarel.ta.biz.widget;

import java.util.TimerTask;

import com.zendarel.ta.lib.log.Logger;

class RecordTimerTask extends TimerTask {
	RecordTimerTask(PublishRecordView view) {
		this.view = view;
	}

	public void run() {
		view.elapsedSeconds += 1;
		Logger.debug("recordTime", "" + view.elapsedSeconds);
	}

	final PublishRecordView view;
}
