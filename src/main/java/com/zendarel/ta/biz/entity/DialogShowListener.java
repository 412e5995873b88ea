/*
 * Runs when the calendar AlertDialog appears. It resizes the window to 300 by 480 dp, lets the
 * calendar fix its dimensions, re-enables the time button and hides the arrow. If no startDate has
 * been chosen yet, it preselects the latest radio and its highlighted label. After a 100 ms delay,
 * AnimateToPositionRunnable then places the arrow under the latest layout and sets the calendar to
 * this listener's date.
 */
package com.zendarel.ta.biz.entity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.DeviceUtils;

import java.util.Date;

class DialogShowListener implements DialogInterface.OnShowListener {
    final EntityFragment fragment;
    final AlertDialog dialog;
    /**
     * Date given to the calendar when the deferred positioning runs.
     */
    final Date date;

    DialogShowListener(EntityFragment fragment, AlertDialog dialog, Date date) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.date = date;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onShow(DialogInterface dialog) {
        // Uses the dialog passed to the constructor rather than the callback argument, because
        // only the AlertDialog field exposes getWindow().
        WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
        layoutParams.height = DeviceUtils.dpToPx(fragment.getActivity(), 480);
        layoutParams.width = DeviceUtils.dpToPx(fragment.getActivity(), 300);
        this.dialog.getWindow().setAttributes(layoutParams);

        fragment.calendarView.fixDialogDimens();
        fragment.timeButton.setEnabled(true);
        // The arrow stays hidden here; the only thing this file schedules that shows it again is
        // the runnable on the no-startDate path.
        fragment.arrowImage.setVisibility(View.INVISIBLE);
        if (fragment.startDate == null) {
            fragment.latestRadio.setChecked(true);
            fragment.earliestRadio.setChecked(false);
            fragment.latestText.setTextColor(fragment.getResources().getColor(R.color.app_default_color));
            fragment.earliestText.setTextColor(fragment.getResources().getColor(R.color.gray_text_color));

            // 需要在dialog盒子构造完成后给最新layout计算
            ThreadHelper.postDelayed(100, new AnimateToPositionRunnable(this));
        }
    }
}
