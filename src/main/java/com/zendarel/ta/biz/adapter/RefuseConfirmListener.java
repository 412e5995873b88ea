/*
 * Handles the confirm button of a refuse dialog for a merge application. It reads the typed
 * comment, takes the message from the view's tag and the applying entity from the message content,
 * reports the refusal, then marks the message confirmed and replaces the two buttons with the
 * refusal text.
 */
package com.zendarel.ta.biz.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.ApplyMergingEMsgContent;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.ApplyMergingHolder;

class RefuseConfirmListener implements DialogInterface.OnClickListener {
    final ApplyMergingHolder holder;


    final EditText input;


    final View view;


    RefuseConfirmListener(ApplyMergingHolder holder, EditText input, View view) {
        this.holder = holder;
        this.input = input;
        this.view = view;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String comment = input.getText() != null ? input.getText().toString() : "";
        // The view must carry the EntityMsg as its tag.
        EntityMsg message = (EntityMsg) view.getTag();

        // message.content must be an ApplyMergingEMsgContent, or the cast throws
        // ClassCastException.
        EntitySimpleProfile entity = ((ApplyMergingEMsgContent) message.content).applyEntity;
        // Argument order is the message's entity, then its sender, then the applying entity;
        // mergeApplyRefuseListener is not null-checked.
        holder.adapter.mergeApplyRefuseListener.onMergeApplyRefuse(view, holder.position, message.entity,
                                                                   message.sender, entity, comment);
        message.isConfirmed = true;
        message.confirmMsg = holder.adapter.context.getString(R.string.emsg_click_refuse_msg);

        holder.acceptButton.setVisibility(View.GONE);
        holder.refuseButton.setVisibility(View.GONE);
        holder.confirmView.setText(message.confirmMsg);
        holder.confirmView.setVisibility(View.VISIBLE);
    }
}
