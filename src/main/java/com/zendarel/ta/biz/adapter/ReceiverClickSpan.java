/*
 * A clickable text span for a comment that, when tapped, gives the comment's receiver to the
 * owning CommentAdapter's listener and draws the span in the app's default color.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;

class ReceiverClickSpan extends ClickableSpan {
	
	final CommentAdapter holder;

	final CommentProfile profile;
	
	ReceiverClickSpan(CommentAdapter holder, CommentProfile profile) {
		super();
		this.holder = holder;
		this.profile = profile;
	}
	
	@Override
	public void onClick(View widget) {
		holder.listener.onUserClick(profile.receiver);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(holder.context.getResources().getColor(R.color.app_default_color));
	}
}
