/*
 * Makes a run of text in a CreateNoteHolder row tappable: a tap hands the message's sender to the
 * adapter's user-click listener, and the run is drawn in the app's default color.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.CreateNoteHolder;

class EntityActionSpan extends ClickableSpan {
    final CreateNoteHolder holder;


    final EntityMsg message;


    /**
     * Fixed when the span is built, whereas the other spans here read holder.position at tap time.
     */
    final int position;


    EntityActionSpan(CreateNoteHolder holder, int position, EntityMsg message) {
        this.holder = holder;
        this.position = position;
        this.message = message;
    }


    @Override
    public void onClick(View v) {
        // Not null-checked, so userClickListener must be set before any tap.
        holder.adapter.userClickListener.onUserClick(v, position, message.sender);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // Not calling super leaves out ClickableSpan's default link color and underline.
        ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
    }
}
