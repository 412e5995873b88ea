/*
 * Click handler for the earliest tab of EntityFragment: it checks that tab, recolors both labels,
 * moves the calendar to the stored date and slides the arrow under the tab.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zendarel.ta.R;

import java.util.Date;

class FirstTabClickListener implements View.OnClickListener {

    final EntityFragment owner;
    final Date date;

    FirstTabClickListener(EntityFragment entityFragment, Date date) {

        this.owner = entityFragment;
        this.date = date;
    }

    @Override
    public void onClick(View view) {
        owner.earliestRadio.setChecked(true);
        owner.latestRadio.setChecked(false);
        owner.earliestText.setTextColor(owner.getResources().getColor(R.color.app_default_color));
        owner.latestText.setTextColor(owner.getResources().getColor(R.color.gray_text_color));

        owner.calendarView.setDate(this.date);

        // A pageOffset of 0 or less means the arrow has not slid yet, so the slide starts from the
        // latest tab's center.
        if (owner.pageOffset <= 0) {
            owner.pageOffset = owner.latestLayout.getLeft() + (owner.latestLayout.getRight() - owner.latestLayout.getLeft()) / 2 - (owner.arrowImage.getRight() - owner.arrowImage.getLeft()) / 2;
        }
        int from = owner.pageOffset;
        // Arrow x is the layout center minus half the arrow width; e.g. earliest left 0, right 200
        // and an arrow 40 wide give 100 - 20 = 80.
        owner.pageOffset = owner.earliestLayout.getLeft() + (owner.earliestLayout.getRight() - owner.earliestLayout.getLeft()) / 2 - (owner.arrowImage.getRight() - owner.arrowImage.getLeft()) / 2;
        Animation translateAnimation = new TranslateAnimation(from, owner.pageOffset, 0, 0);
        // Keeps the arrow at the end position after the 300 ms slide instead of letting it snap
        // back.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        owner.arrowImage.startAnimation(translateAnimation);
    }
}
