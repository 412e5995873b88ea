/*
 * Span for a mentioned user in message text. A tap forwards the stored profile and the holder's
 * current position to the adapter's userClickListener if set. updateDrawState only sets the app
 * default color, leaving out ClickableSpan's default underline.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

class UserMentionSpan extends ClickableSpan {

	final EntityMsgAdapter.MsgHolder holder;
	final UserSimpleProfile profile;
	
	UserMentionSpan(EntityMsgAdapter.MsgHolder holder, UserSimpleProfile profile) {
		this.holder = holder;
		this.profile = profile;
	}

	@Override
	public void onClick(View widget) {
		if (holder.adapter.userClickListener != null) {
			holder.adapter.userClickListener.onUserClick(widget, holder.position, profile);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
	}
}
