/*
 * Deferred close for LoadingDialog: clears the message first, then dismisses, ignoring any
 * exception from either step.
 */
package com.zendarel.ta.biz.widget;

class LoadingDismissTask implements Runnable {
    final LoadingDialog dialog;

    LoadingDismissTask(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            dialog.messageView.setText("");
            dialog.dismiss();
        } catch (Exception ex) {
        }
    }
}
