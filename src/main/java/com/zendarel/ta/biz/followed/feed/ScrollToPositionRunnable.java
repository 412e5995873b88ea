/*
 * Smoothly scrolls the detail list to selectedPosition after adding the header count, so an item
 * index maps to its list row; for example, two headers and index 3 scroll to row 5.
 */
package com.zendarel.ta.biz.followed.feed;

class ScrollToPositionRunnable implements Runnable {
    final SegmentDetailFragment fragment;

    ScrollToPositionRunnable(SegmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.getListView().smoothScrollToPosition(fragment.getListView().getHeaderViewsCount() + fragment.selectedPosition);
    }
}
