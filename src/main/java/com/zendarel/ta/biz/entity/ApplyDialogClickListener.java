/*
 * Sends a claim-ownership application when a button of the claim dialog is pressed. It takes the
 * text typed into the dialog's EditText and sends an apply-to-be-owner request for the fragment's
 * entity, using the current session's id and uid. The fragment receives the response as the
 * request listener.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

/**
 * 我要认领的提示框
 *
 */
class ApplyDialogClickListener implements DialogInterface.OnClickListener{

    final EntityOwnerFragment fragment;
    final EditText editText;

    ApplyDialogClickListener(EntityOwnerFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    /**
     * The which argument is not checked, so the request goes out for any dialog button this
     * listener is attached to.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String applyText;
        if(editText.getText().toString() != null) {
            applyText = editText.getText().toString();
        }else {
            applyText = "";
        }
        Session session = SessionManager.getInstance().getSession();
        fragment.getApiClient().execute(ApiRequests.applyToBeOwner(session.sessionId, session.uid, fragment.entity.eid, applyText), fragment);
        // The toast appears as soon as the request is queued, before any response arrives, so it
        // does not mean the server accepted the application.
        ToastUtils.show(fragment.getActivity(), "申请已发出");
    }
}
