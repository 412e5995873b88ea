/*
 * Toast-like dialog with a transparent background that closes itself: showWithDefaultDelay
 * schedules MessageDismissTask after defaultDurationMs, and showForDuration schedules a
 * ProxyRunnable after the given time. Both return false and schedule nothing when the dialog is
 * already showing.
 */
package com.zendarel.ta.biz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.thread.ThreadHelper;

public class MessageDialog extends Dialog {
    /**
     * Static, so every instance shares it.
     */
    private static int defaultDurationMs = 1500;

    private TextView messageView;

    public MessageDialog(Context context, int defStyle) {
        super(context, defStyle);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.message_dialog);
        messageView = (TextView) findViewById(R.id.tv_msg);
    }

    public MessageDialog setMessage(String msg) {
        messageView.setText(msg);
        return this;
    }

    public boolean showWithDefaultDelay() {
        boolean showed = false;
        if (!isShowing()) {
            show();
            ThreadHelper.postDelayed(defaultDurationMs, new MessageDismissTask(this));
            showed = true;
        }
        return showed;
    }

    public boolean showForDuration(int durationMs) {
        // A zero or negative duration falls back to the default: showForDuration(0) waits 1500 ms.
        if (durationMs <= 0) {
            durationMs = defaultDurationMs;
        }
        boolean showed = false;
        if (!isShowing()) {
            show();
            ThreadHelper.postDelayed(durationMs, new ProxyRunnable(this));
            showed = true;
        }
        return showed;
    }

    /**
     * Clears the message after dismissing, so a reused dialog needs setMessage again.
     */
    public boolean dismissDialog() {
        boolean dismissed = false;
        if (this.isShowing()) {
            try {
                dismiss();
                messageView.setText("");
            } catch (Exception ex) {
            }
            dismissed = true;
        }
        return dismissed;
    }
}
