package com.zendarel.ta.common.crash;

/**
 * Scheduled by uncaughtException once the crash log is saved: sends the pending crash reports,
 * the one just written among them.
 */
class PendingReportTask implements Runnable {
	final CrashHandler handler;

	PendingReportTask(CrashHandler handler) {
		this.handler = handler;
	}

	public void run() {
		handler.sendPendingReports();
	}
}
