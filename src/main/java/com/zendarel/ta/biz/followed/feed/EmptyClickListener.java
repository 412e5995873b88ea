/*
 * A click listener tied to SegmentDetailFragment whose onClick has an empty body, so a tap on its
 * view has no effect.
 */
package com.zendarel.ta.biz.followed.feed;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final SegmentDetailFragment fragment;

    EmptyClickListener(SegmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {}
}
