/*
 * Reports the newest pending crash file, then deletes every listed file whether or not the report
 * succeeded; a missing directory or an empty one does nothing.
 */
package com.zendarel.ta.common.crash;

import com.zendarel.ta.lib.util.FileUtils2;

import java.io.File;

class CrashUploadTask implements Runnable {
	final CrashHandler handler;

	CrashUploadTask(CrashHandler handler) {
		this.handler = handler;

	}
	
	public void run() {
		uploadAndDelete(handler.listCrashFiles(FileUtils2.getCrashDirectory(
				handler.context)));
	}
	
	private void uploadAndDelete(File[] files) {
		if (files != null && files.length > 0) {
			handler.uploadLatest(files);
			handler.deleteFiles(files);
		}
	}

}
