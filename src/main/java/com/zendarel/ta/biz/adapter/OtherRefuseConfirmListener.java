/*
 * Handles the confirm button of a refuse dialog for an owner application: it reads the typed
 * comment, reports the refusal for the message stored as the view's tag, then marks that message
 * confirmed and swaps the accept and refuse buttons for the refusal text.
 */
package com.zendarel.ta.biz.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.ApplyOwnerHolder;

class OtherRefuseConfirmListener implements DialogInterface.OnClickListener {
    final ApplyOwnerHolder holder;


    final EditText input;


    final View view;


    OtherRefuseConfirmListener(ApplyOwnerHolder holder, EditText input, View view) {
        this.holder = holder;
        this.input = input;
        this.view = view;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String comment = input.getText() != null ? input.getText().toString() : "";
        // The view passed in must carry the EntityMsg as its tag; any other tag throws
        // ClassCastException.
        EntityMsg message = (EntityMsg) view.getTag();

        // ownerApplyRefuseListener is not null-checked, so it must be set; the button index is
        // ignored.
        holder.adapter.ownerApplyRefuseListener.onOwnerApplyRefuse(view, holder.position, message.sender,
                                                                   message.entity, comment);
        // The message keeps the confirmed state and text, which the views below then display.
        message.isConfirmed = true;
        message.confirmMsg = holder.adapter.context.getString(R.string.emsg_click_refuse_msg);

        holder.acceptButton.setVisibility(View.GONE);
        holder.refuseButton.setVisibility(View.GONE);
        holder.confirmView.setText(message.confirmMsg);
        holder.confirmView.setVisibility(View.VISIBLE);
    }
}
