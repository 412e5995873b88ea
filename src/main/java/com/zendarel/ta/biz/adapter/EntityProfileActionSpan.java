/*
 * Makes a run of text in a CreateNoteHolder row tappable for the message's entity: a tap passes
 * the entity and the position given at construction to the adapter's entity-click listener.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.CreateNoteHolder;

class EntityProfileActionSpan extends ClickableSpan {
    final CreateNoteHolder holder;


    final EntityMsg message;


    final int position;


    EntityProfileActionSpan(CreateNoteHolder holder, int position, EntityMsg message) {
        this.holder = holder;
        this.position = position;
        this.message = message;
    }


    @Override
    public void onClick(View v) {
        // Not null-checked, so entityClickListener must be set before any tap.
        holder.adapter.entityClickListener.onEntityClick(v, position, message.entity);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // Without a super call the text keeps this color and gets no underline.
        ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
    }
}
