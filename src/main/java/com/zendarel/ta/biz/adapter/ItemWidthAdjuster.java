/*
 * Once the first layout pass has run, sets the line under a page's name to the name's measured
 * width plus the dp_20 dimension.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zendarel.ta.R;

class ItemWidthAdjuster implements ViewTreeObserver.OnGlobalLayoutListener {
    final Context context;
    final EntityPagerAdapter.EntityHolder holder;
    final EntityPagerAdapter adapter;

    ItemWidthAdjuster(EntityPagerAdapter.EntityHolder holder, EntityPagerAdapter adapter, Context context) {
        this.holder = holder;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        // runs once: the line under the name gets the name's width plus padding
        ViewTreeObserver obs = holder.nameView.getViewTreeObserver();
        if (obs != null) {
            // removeOnGlobalLayoutListener exists only from API 16, so older releases use
            // removeGlobalOnLayoutListener. Removing the listener first keeps later layout passes,
            // including the one this resize triggers, from running it again.
            if (Build.VERSION.SDK_INT < 16) {
                obs.removeGlobalOnLayoutListener(this);
            } else {
                obs.removeOnGlobalLayoutListener(this);
            }
        }
        ViewGroup.LayoutParams layoutParams1 = holder.lineView.getLayoutParams();
        // getDimensionPixelOffset turns the dimension into whole pixels, so a 200 px wide name
        // gives 200 plus that offset.
        layoutParams1.width = holder.nameView.getWidth() + context.getResources().getDimensionPixelOffset(R.dimen.dp_20);
        holder.lineView.setLayoutParams(layoutParams1);
    }
}
