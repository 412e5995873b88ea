/*
 * Scroll listener that reacts to nothing: onScrollStateChanged returns for every state through its
 * single default case, and onScroll has an empty body.
 */
package com.zendarel.ta.biz.entity;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {

    final EntityFragment owner;

    ScrollStateListener(EntityFragment entityFragment) {

        this.owner = entityFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            default:
                return;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
