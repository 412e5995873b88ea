/*
 * Moves the fragment's arrow indicator and the latest/earliest radio pair as dates are picked in
 * the calendar. startDate is the later bound of the range and endDate the earlier one. Every
 * comparison uses whole days since the epoch (milliseconds / 86400000). A date inside the range
 * slides the arrow in proportion between the two layouts. A date at either end also checks that
 * end's radio, highlights its label and slides the arrow under it. The stored pageOffset is both
 * the start and the end of each slide.
 */
package com.zendarel.ta.biz.entity;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.timessquare.CalendarPickerView;

import java.util.Date;

class CalendarDateListener implements CalendarPickerView.OnDateSelectedListener {
    final EntityFragment fragment;
    /**
     * Later bound: a date on this day puts the arrow under the centre of latestLayout.
     */
    final Date startDate;
    /**
     * Earlier bound: a date on this day puts the arrow at earliestLayout's left plus half of
     * latestLayout's width. That is earliestLayout's centre only if the two layouts have the same
     * width.
     */
    final Date endDate;

    CalendarDateListener(EntityFragment fragment, Date startDate, Date endDate) {
        this.fragment = fragment;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onDateSelected(Date date) {
        // Taken as in range when the endDate day <= the picked day <= the startDate day.
        if (startDate.getTime()/86400000L >= date.getTime()/86400000L
                && date.getTime()/86400000L >= endDate.getTime()/86400000L) {
            // A pageOffset of zero or less means no position has been computed yet, so the slide
            // starts from under latestLayout.
            if (fragment.pageOffset <= 0) {
                fragment.pageOffset = fragment.latestLayout.getLeft() + (fragment.latestLayout.getRight() - fragment.latestLayout.getLeft()) / 2
                        - (fragment.arrowImage.getRight() - fragment.arrowImage.getLeft()) / 2;
            }
            int fromXDelta = fragment.pageOffset;
            // Fraction of the way from endDate to startDate: 0 at the earlier bound, 1 at the
            // later one.
            float percent = (float)(date.getTime() - endDate.getTime()) / (float)(startDate.getTime() - endDate.getTime());
            int translateLength = (int) (percent * (fragment.latestLayout.getLeft() - fragment.earliestLayout.getLeft()));
            // For example, earliest left 0, latest left 400, layout width 100, arrow width 40 and
            // percent 0.5 give a translateLength of 200 and an offset of 0 + 50 + 200 - 20 = 230.
            fragment.pageOffset = fragment.earliestLayout.getLeft() + (fragment.latestLayout.getRight() - fragment.latestLayout.getLeft()) / 2
                    + translateLength - (fragment.arrowImage.getRight() - fragment.arrowImage.getLeft()) / 2;
            // Both deltas are offsets from the arrow's laid-out position, so each slide starts
            // where the previous one stopped.
            Animation animation = new TranslateAnimation(fromXDelta, fragment.pageOffset, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            fragment.arrowImage.startAnimation(animation);
        }

        // A date within one day of startDate counts as latest. This check also runs after the
        // in-range branch above, and its startAnimation replaces that proportional slide with a
        // slide to latestLayout's centre.
        if (date.getTime()/86400000L + 1 >= startDate.getTime()/86400000L) {
            fragment.latestRadio.setChecked(true);
            fragment.earliestRadio.setChecked(false);
            fragment.latestText.setTextColor(fragment.getResources().getColor(R.color.app_default_color));
            fragment.earliestText.setTextColor(fragment.getResources().getColor(R.color.gray_text_color));
            // With no earlier position, this slide starts from under earliestLayout.
            if (fragment.pageOffset <= 0) {
                fragment.pageOffset = fragment.earliestLayout.getLeft() + (fragment.earliestLayout.getRight() - fragment.earliestLayout.getLeft()) / 2
                        - (fragment.arrowImage.getRight() - fragment.arrowImage.getLeft()) / 2;
            }
            int fromXDelta = fragment.pageOffset;
            fragment.pageOffset = fragment.latestLayout.getLeft() + (fragment.latestLayout.getRight() - fragment.latestLayout.getLeft()) / 2
                    - (fragment.arrowImage.getRight() - fragment.arrowImage.getLeft()) / 2;
            Animation animation = new TranslateAnimation(fromXDelta, fragment.pageOffset, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            fragment.arrowImage.startAnimation(animation);
        } else if (date.getTime()/86400000L <= endDate.getTime()/86400000L) {
            fragment.earliestRadio.setChecked(true);
            fragment.latestRadio.setChecked(false);
            fragment.earliestText.setTextColor(fragment.getResources().getColor(R.color.app_default_color));
            fragment.latestText.setTextColor(fragment.getResources().getColor(R.color.gray_text_color));
            if (fragment.pageOffset <= 0) {
                fragment.pageOffset = fragment.latestLayout.getLeft() + (fragment.latestLayout.getRight() - fragment.latestLayout.getLeft()) / 2
                        - (fragment.arrowImage.getRight() - fragment.arrowImage.getLeft()) / 2;
            }
            int fromXDelta = fragment.pageOffset;
            fragment.pageOffset = fragment.earliestLayout.getLeft() + (fragment.earliestLayout.getRight() - fragment.earliestLayout.getLeft()) / 2
                    - (fragment.arrowImage.getRight() - fragment.arrowImage.getLeft()) / 2;
            Animation animation = new TranslateAnimation(fromXDelta, fragment.pageOffset, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            fragment.arrowImage.startAnimation(animation);
        }
    }

    /**
     * Deselecting a date changes nothing.
     */
    @Override
    public void onDateUnselected(Date date) {
    }
}
