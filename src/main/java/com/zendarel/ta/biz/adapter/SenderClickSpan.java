/*
 * Sender link for an ApplyMergingHolder row: a tap forwards the message's sender and the holder's
 * current position to the adapter's user-click listener, if set, and the text uses the app's
 * default color without an underline.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.ApplyMergingHolder;

class SenderClickSpan extends ClickableSpan {
    final ApplyMergingHolder holder;


    final EntityMsg message;


    SenderClickSpan(ApplyMergingHolder holder, EntityMsg message) {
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
        ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
    }
}
