/*
 * Mirror of the earliest-tab handler for the latest tab: it checks that tab, recolors both labels,
 * sets the calendar to the stored date and slides the arrow under it.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zendarel.ta.R;

import java.util.Date;

class SecondTabClickListener implements View.OnClickListener {

    final EntityFragment owner;
    final Date date;

    SecondTabClickListener(EntityFragment entityFragment, Date date) {

        this.owner = entityFragment;
        this.date = date;
    }

    @Override
    public void onClick(View view) {
        owner.latestRadio.setChecked(true);
        owner.earliestRadio.setChecked(false);
        owner.latestText.setTextColor(owner.getResources().getColor(R.color.app_default_color));
        owner.earliestText.setTextColor(owner.getResources().getColor(R.color.gray_text_color));
        owner.calendarView.setDate(this.date);

        // With no earlier slide, the arrow is taken to sit under the earliest tab's center.
        if (owner.pageOffset <= 0) {
            owner.pageOffset = owner.earliestLayout.getLeft() + (owner.earliestLayout.getRight() - owner.earliestLayout.getLeft()) / 2 - (owner.arrowImage.getRight() - owner.arrowImage.getLeft()) / 2;
        }
        int from = owner.pageOffset;
        // e.g. latest left 200, right 400 and an arrow 40 wide give 200 + 100 - 20 = 280.
        owner.pageOffset = owner.latestLayout.getLeft() + (owner.latestLayout.getRight() - owner.latestLayout.getLeft()) / 2 - (owner.arrowImage.getRight() - owner.arrowImage.getLeft()) / 2;
        Animation translateAnimation = new TranslateAnimation(from, owner.pageOffset, 0, 0);
        // fillAfter keeps the arrow at the target offset once the animation ends, so the next
        // click starts from where it stopped.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        owner.arrowImage.startAnimation(translateAnimation);

    }
}
