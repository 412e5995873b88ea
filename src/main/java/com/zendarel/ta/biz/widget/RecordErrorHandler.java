/*
 * Receives recorder error messages: codes 2 to 9 each log a debug line naming the error and set
 * view.cancelled; any other code is ignored.
 */
package com.zendarel.ta.biz.widget;

import android.os.Handler;
import android.os.Message;

import com.zendarel.ta.lib.log.Logger;

/**
 * Built with the no-argument Handler constructor, it binds to the creating thread's Looper, so it
 * must be created on a thread that has one and handles messages there.
 */
class RecordErrorHandler extends Handler {
	RecordErrorHandler(PublishRecordView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			Logger.debug("===record error:MSG_ERROR_GET_MIN_BUFFERSIZE");
			view.cancelled = true;
			break;
		case 3:
			Logger.debug("===record error:MSG_ERROR_CREATE_FILE");
			view.cancelled = true;
			break;
		case 4:
			Logger.debug("===record error:MSG_ERROR_REC_START");
			view.cancelled = true;
			break;
		case 5:
			Logger.debug("===record error:MSG_ERROR_AUDIO_RECORD");
			view.cancelled = true;
			break;
		case 6:
			Logger.debug("===record error:MSG_ERROR_AUDIO_ENCODE");
			view.cancelled = true;
			break;
		case 7:
			Logger.debug("===record error:MSG_ERROR_WRITE_FILE");
			view.cancelled = true;
			break;
		case 8:
			Logger.debug("===record error:MSG_ERROR_CLOSE_FILE");
			view.cancelled = true;
			break;
		case 9:
			Logger.debug("===record error:MSG_ERROR_LOAD_LIBRARY");
			view.cancelled = true;
			break;
		}
	}

	final PublishRecordView view;
}
