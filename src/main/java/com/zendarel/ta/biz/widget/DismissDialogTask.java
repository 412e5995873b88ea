/*
 * Dismisses the given LoadingDialog2 when run, swallowing any exception the dismissal throws.
 */
package com.zendarel.ta.biz.widget;

class DismissDialogTask implements Runnable {
	DismissDialogTask(LoadingDialog2 dialog) {
		this.dialog = dialog;
	}

	public void run() {
		try {
			this.dialog.dismiss();
		} catch (Exception e) {
		}
	}

	final LoadingDialog2 dialog;
}
