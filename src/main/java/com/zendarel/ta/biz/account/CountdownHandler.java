/*
 * Counts down the resend-captcha delay for a RegisterCaptchaFragment on the handler's thread. Each
 * message with what 0 lowers the fragment's countdownSeconds by one. While the count is above
 * zero, it rewrites the retry label and posts the next tick one second later. At zero it restores
 * the default colour and the plain label and enables the view, so a click can request a new
 * captcha.
 */
package com.zendarel.ta.biz.account;

import android.os.Handler;
import android.os.Message;

import com.zendarel.ta.R;

class CountdownHandler extends Handler {
    final RegisterCaptchaFragment fragment;

    CountdownHandler(RegisterCaptchaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fragment.countdownSeconds--;
                if (fragment.retryView != null) {
                    if (fragment.countdownSeconds > 0) {
                        fragment.retryView.setText(
                                        String.format(
                                                        fragment.getString(R.string.label_resend_captcha_after),
                                                        String.valueOf(fragment.countdownSeconds)
                                        )
                        );
                        // Only this repost keeps the tick chain going; the fragment ends it with
                        // removeMessages(0).
                        sendEmptyMessageDelayed(0, 1000);
                    } else {
                        fragment.retryView.setTextColor(fragment.getResources().getColor(R.color.text_color_default_selector));
                        fragment.retryView.setText(fragment.getString(R.string.label_resend_captcha));
                        fragment.retryView.setEnabled(true);
                    }
                }
                break;
            default:
                break;
        }
    }
}
