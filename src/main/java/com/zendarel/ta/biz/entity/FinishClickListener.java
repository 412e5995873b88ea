/*
 * Finishes the activity hosting its CreateEntityFragment; used as the "later" button of the invite
 * dialog shown after creation.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final CreateEntityFragment owner;
    
    FinishClickListener(CreateEntityFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View arg0) {
        owner.getActivity().finish();
    }

}
