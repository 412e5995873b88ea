/*
 * Counts down the resend delay of FindPasswordCaptchaFragment: each message 0 lowers
 * countdownSeconds by one and, while it stays above zero, refreshes the label and posts the next
 * message after 1000 ms. At zero it restores the resend text and color and enables the link,
 * posting nothing more until the fragment restarts the count.
 */
package com.zendarel.ta.biz.account;

import android.os.Handler;
import android.os.Message;

import com.zendarel.ta.R;

class FindPasswordCountdownHandler extends Handler {

    final FindPasswordCaptchaFragment owner;

    FindPasswordCountdownHandler(FindPasswordCaptchaFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case 0: {
                // countdown
                owner.countdownSeconds--;

                // With no retryView the tick does nothing further and posts no next message.
                if (owner.retryView != null) {

                    if (owner.countdownSeconds > 0) {
                        owner.retryView.setText(String.format(owner.getString(R.string.label_resend_captcha_after), String.valueOf(owner.countdownSeconds)));
                        sendEmptyMessageDelayed(0, 1000);
                    } else {
                        owner.retryView.setTextColor(owner.getResources().getColor(R.color.text_color_default_selector));
                        owner.retryView.setText(owner.getString(R.string.label_resend_captcha));
                        owner.retryView.setEnabled(true);
                    }
                }
            }
            break;
        }
    }
}
