/*
 * Dimmed loading dialog with an optional message line. showLoading hides the message view when its
 * text is empty, and dismissDelayed closes the dialog 500 ms later through LoadingDismissTask,
 * which also clears the text, so the next show hides the message unless setMessage is called
 * again.
 */
package com.zendarel.ta.biz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.thread.ThreadHelper;

public class LoadingDialog extends Dialog {
    TextView messageView;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.loading_dialog);
        messageView = (TextView) findViewById(R.id.tv_msg);
    }

    public LoadingDialog setMessage(String msg) {
        messageView.setText(msg);
        return this;
    }

    /**
     * Returns false only when already showing; an exception from show() is swallowed and the
     * result is still true.
     */
    public boolean showLoading() {
        boolean showing = isShowing();
        try {
            if (showing) {
                return false;
            }
            if (TextUtils.isEmpty(messageView.getText().toString())) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
            show();
        } catch (Exception ex) {
        }

        return true;
    }

    public boolean dismissDelayed() {
        boolean dismissed = false;
        if (this.isShowing()) {
            ThreadHelper.postDelayed(500, new LoadingDismissTask(this));
            dismissed = true;
        }
        return dismissed;
    }
}
