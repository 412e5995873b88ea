/*
 * Receives toolbar selections from the emoticon keyboard for the segment detail page; the
 * selection callback has an empty body, so choosing an item has no effect here.
 */
package com.zendarel.ta.biz.followed.feed;

import com.zendarel.ta.biz.widget.keyboard.view.EmoticonsToolBarView;

class EmoticonsToolbarListener implements EmoticonsToolBarView.ToolbarListener {
    final SegmentDetailFragment fragment;

    EmoticonsToolbarListener(SegmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onToolbarItemSelected(int item) {
    }
}
