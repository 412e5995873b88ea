package com.zendarel.ta.biz.widget.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Shows which page of a ViewPager is on screen.
 */
public interface PageIndicator {

    void setViewPager(ViewPager view);

    /** Moves the pager to this page. */
    void setCurrentItem(int item);
}
