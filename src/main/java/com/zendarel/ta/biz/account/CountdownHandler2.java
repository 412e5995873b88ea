/*
 * Drives the once-per-second resend countdown for ResetPasswordFragment by reading and writing its
 * countdownSeconds and retryButton fields. Each message 0 queues the next one until the count
 * reaches zero, and then the button is enabled again.
 */
package com.zendarel.ta.biz.account;

import android.os.Handler;
import android.os.Message;

import com.zendarel.ta.R;

class CountdownHandler2 extends Handler {

    final ResetPasswordFragment fragment;

    CountdownHandler2(ResetPasswordFragment activity) {
        this.fragment = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Only what 0 counts as a tick, the same code the fragment posts and removes. Example:
            // starting from 3, the ticks show 2, then 1, then restore the button at 0. If
            // retryButton is still null, the count drops but no further tick is queued.
            case 0:
                fragment.countdownSeconds--;
                if (fragment.retryButton != null) {
                    if (fragment.countdownSeconds > 0) {
                        fragment.retryButton.setText(
                                String.format(fragment.getString(R.string.label_resend_captcha_after), String.valueOf(fragment.countdownSeconds)));
                        sendEmptyMessageDelayed(0, 1000);
                    } else {
                        fragment.retryButton.setTextColor(
                                fragment.getResources().getColor(R.color.text_color_default_selector));
                        fragment.retryButton.setText(fragment.getString(R.string.label_resend_captcha));
                        fragment.retryButton.setEnabled(true);
                    }
                }
                break;

            default:
                break;
        }
    }
}
