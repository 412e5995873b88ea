/*
 * Dimmed dialog whose layout holds a frame that callers fill through setContentView(View), which
 * replaces any earlier child. showSafely and dismissSafely check isShowing, log exceptions from
 * the framework call, and return true whenever that check passed, even if the call threw.
 */
package com.zendarel.ta.biz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;

public class MaskDialog extends Dialog {
    private FrameLayout contentFrame;

    public MaskDialog(Context context, int defStyle) {
        super(context, defStyle);

        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.mask_layout);

        contentFrame = (FrameLayout) findViewById(R.id.rl_content);
    }

    /**
     * A null view just empties the frame. The constructor uses the layout-resource overload, not
     * this one, so contentFrame is already set before any caller reaches here.
     */
    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        if (view != null) {
            contentFrame.addView(view);
            contentFrame.requestLayout();
        }
    }

    public boolean showSafely() {
        boolean showed = false;
        if (!this.isShowing()) {
            try {
                show();
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
            showed = true;
        }
        return showed;
    }

    public boolean dismissSafely() {
        boolean dismissed = false;
        if (this.isShowing()) {
            try {
                this.dismiss();
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
            dismissed = true;
        }
        return dismissed;
    }
}
