/*
 * Delayed close for MessageDialog through dismissDialog, which does nothing if the dialog was
 * already closed.
 */
package com.zendarel.ta.biz.widget;

class MessageDismissTask implements Runnable {
    final MessageDialog dialog;

    MessageDismissTask(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.dismissDialog();
    }
}
