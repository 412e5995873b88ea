/*
 * Makes a run of text in a HiddenHolder row tappable for the whole message: a tap passes the
 * EntityMsg itself, not just its sender, to the adapter's message-click listener.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.HiddenHolder;

class MsgActionSpan extends ClickableSpan {
    final HiddenHolder holder;


    final EntityMsg message;


    MsgActionSpan(HiddenHolder holder, EntityMsg message) {
        this.holder = holder;
        this.message = message;
    }


    @Override
    public void onClick(View v) {
        // Skipped silently when no listener is set; the position comes from the holder at tap
        // time.
        if (holder.adapter.entityMsgClickListener != null) {
            holder.adapter.entityMsgClickListener.onEntityMsgClick(v, holder.position, message);
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
    }
}
