/*
 * Deferred task that DialogShowListener schedules: it jumps the fragment's arrow image under the
 * centre of the latest-date layout, shows the arrow, and sets the calendar to the listener's date.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class AnimateToPositionRunnable implements Runnable {
    final DialogShowListener owner;

    AnimateToPositionRunnable(DialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Offset is the layout centre minus half the arrow width. For example, left 200, right 300
        // and an arrow 40 wide give 200 + 50 - 20 = 230. CalendarDateListener later animates from
        // this stored value.
        owner.fragment.pageOffset = owner.fragment.latestLayout.getLeft()
                + (owner.fragment.latestLayout.getRight() - owner.fragment.latestLayout.getLeft()) / 2
                - (owner.fragment.arrowImage.getRight() - owner.fragment.arrowImage.getLeft()) / 2;
        Animation animation = new TranslateAnimation(0, owner.fragment.pageOffset, 0, 0);
        animation.setFillAfter(true);
        // A 1 ms run with fill-after makes the arrow jump rather than slide.
        animation.setDuration(1);
        owner.fragment.arrowImage.startAnimation(animation);
        owner.fragment.arrowImage.setVisibility(View.VISIBLE);
        owner.fragment.calendarView.setDate(owner.date);
    }
}
