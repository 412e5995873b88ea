/*
 * Forwards a long press on a row to the CommentAdapter's longClickListener with the position
 * captured at construction, and returns true so the press counts as handled and no click follows.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final CommentAdapter adapter;
    final int position;

    ItemLongClickListener(CommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.longClickListener.onItemLongClick(v, position);
        return true;
    }
}
