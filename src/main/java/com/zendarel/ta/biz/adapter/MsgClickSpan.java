/*
 * Sender link for a HiddenHolder row: a tap passes the message's sender and the holder's current
 * position to the user-click listener, if one is set, and the text takes the app's default color.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.HiddenHolder;

class MsgClickSpan extends ClickableSpan {
    final HiddenHolder holder;


    final EntityMsg message;


    MsgClickSpan(HiddenHolder holder, EntityMsg message) {
        this.holder = holder;
        this.message = message;
    }


    @Override
    public void onClick(View v) {
        if (holder.adapter.userClickListener != null) {
            holder.adapter.userClickListener.onUserClick(v, holder.position, message.sender);
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default styling, so no underline is drawn.
        ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
    }
}
