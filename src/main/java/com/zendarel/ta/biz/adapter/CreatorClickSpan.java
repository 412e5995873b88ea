/*
 * A clickable text span for a comment that, when tapped, gives the comment's creator to the owning
 * CommentAdapter's listener and draws the span in the app's default color.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;

class CreatorClickSpan extends ClickableSpan {
	
	final CommentAdapter holder;

	final CommentProfile profile;

	CreatorClickSpan(CommentAdapter holder, CommentProfile profile) {
		super();
		this.holder = holder;
		this.profile = profile;
	}

	@Override
	public void onClick(View widget) {
		holder.listener.onUserClick(profile.creator);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(holder.context.getResources().getColor(R.color.app_default_color));
	}
}
