/*
 * Sends a click on a comment's author to the adapter's listener as a user click for the comment's
 * creator, which is captured at construction.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;

class CommentAuthorClickListener implements View.OnClickListener {

	final CommentProfile comment;

	final CommentAdapter adapter;

	CommentAuthorClickListener(CommentAdapter adapter, CommentProfile comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public void onClick(View v) {
		this.adapter.listener.onUserClick(this.comment.creator);
	}
}
