/*
 * Handles the confirm button of the dialog CreateRelEntityFragment shows after a successful
 * creation. It reads "entity_profile" from the response bundle and, when present, returns it as
 * "entity_simple_profile" with RESULT_OK and finishes the host activity.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CreateRelEntityFragment owner;
    final Bundle args;
    
    ConfirmClickListener(CreateRelEntityFragment owner, Bundle args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EntitySimpleProfile entity = args.getParcelable("entity_profile");
        // With no profile in the response, nothing is returned and the activity stays open.
        if (null != entity) {
            Intent intent = new Intent();
            intent.putExtra("entity_simple_profile", (Parcelable) entity);
            owner.getActivity().setResult(Activity.RESULT_OK, intent);
            owner.getActivity().finish();
        }
    }

}
