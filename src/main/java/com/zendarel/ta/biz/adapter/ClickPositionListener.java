/*
 * Forwards a click on a comment row to the owning adapter's listener, passing the row position
 * captured when this listener was created.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

class ClickPositionListener implements View.OnClickListener {

	final CommentAdapter adapter;

	final int position;

	ClickPositionListener(CommentAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		this.adapter.listener.onItemClick(v, this.position);
	}

}
