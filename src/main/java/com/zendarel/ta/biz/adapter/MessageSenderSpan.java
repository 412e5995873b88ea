/*
 * Clickable span for a message's sender. A tap passes the held message's sender and the holder's
 * current position to the adapter's userClickListener when one is set, and the text draws in the
 * app default color.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;

class MessageSenderSpan extends ClickableSpan {

	final EntityMsgAdapter.MsgHolder holder;
	final EntityMsg msg;

	MessageSenderSpan(EntityMsgAdapter.MsgHolder holder, EntityMsg msg) {
		this.holder = holder;
		this.msg = msg;
	}

	@Override
	public void onClick(View widget) {
		if (holder.adapter.userClickListener != null) {
			holder.adapter.userClickListener.onUserClick(widget, holder.position, msg.sender);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
	}
}
