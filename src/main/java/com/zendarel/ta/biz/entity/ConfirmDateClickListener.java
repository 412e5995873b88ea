/*
 * Confirm button of the calendar dialog. It closes the dialog, detaches the calendar view and
 * stores the picked date as the fragment's startDate. It then labels the time button latest (最新),
 * earliest (最早) or the yyyy/MM/dd date, and reloads segments from scratch.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;

class ConfirmDateClickListener implements DialogInterface.OnClickListener {
    final EntityFragment fragment;

    ConfirmDateClickListener(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((ViewGroup)fragment.calendarDialogView.getParent()).removeView(fragment.calendarDialogView);
        fragment.timeButton.setEnabled(true);
        fragment.startDate = fragment.calendarView.getSelectedDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String date = sdf.format(fragment.startDate);
        // Day numbers; the +1 lets the day before latestDate count as latest. For example, a
        // latest day of 19000 and a picked day of 18999 give 19000 >= 19000.
        long startDate = fragment.startDate.getTime()/86400000L + 1;
        long endDate = fragment.earliestDate.getTime()/86400000L;
        // allTimeRange becomes true only in the latest case, and LoadEntitiesRunnable uses it to
        // choose its request.
        if (startDate >= fragment.latestDate.getTime()/86400000L) {
            fragment.timeButton.setText("最新");
            fragment.allTimeRange = true;
        } else if (startDate <= endDate) {
            fragment.timeButton.setText("最早");
            fragment.allTimeRange = false;
        } else {
            fragment.timeButton.setText(date);
            fragment.allTimeRange = false;
        }
        // Filter mode 1, an emptied beforeSegments and hasMore reset to true are all set before
        // loadSegments, so the list restarts from the new date.
        fragment.segmentFilterMode = 1;
        fragment.beforeSegments.clear();
        fragment.hasMore = true;
        fragment.loadSegments();
    }
}
