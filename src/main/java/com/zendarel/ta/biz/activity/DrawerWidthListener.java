/*
 * Global-layout callback that forces the main activity's drawer container to a fixed width and
 * full height, anchored at the start edge.
 */
package com.zendarel.ta.biz.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewTreeObserver;

class DrawerWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MainActivity activity;
    final int width;

    DrawerWidthListener(MainActivity activity, int width) {
        this.activity = activity;
        this.width = width;
    }

    @Override
    public void onGlobalLayout() {
        // Setting layout params requests a new layout, which fires this callback again; the width
        // check stops that once the container has the wanted width.
        if (activity.drawerContainer.getWidth() != width) {
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                    width,
                    DrawerLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START;
            activity.drawerContainer.setLayoutParams(params);
        }
    }
}
