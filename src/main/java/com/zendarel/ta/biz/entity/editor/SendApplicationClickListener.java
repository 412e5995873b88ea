/*
 * Sends an owner application for owner.eid with the text typed in the menu dialog, then shows a
 * toast and goes back.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class SendApplicationClickListener implements View.OnClickListener 
{	
	final PublishSegmentFragment owner ;
	
	SendApplicationClickListener(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onClick(View view) 
	{
		String message = owner.getBaseActivity().getMenuDialog().getInputText() ; 
		Session session = SessionManager.getInstance().getSession() ;
		// A null listener means the reply is not handled here, so the toast shows whatever the
		// outcome.
		owner.getApiClient().execute(ApiRequests.applyToBeOwner(
				                          session.sessionId, session.uid, owner.eid, message), null) ;
		
		ToastUtils.show(owner.getActivity(), owner.getString(R.string.application_already_sent)) ;
		owner.getBaseActivity().onBackPressed() ;
	}

}
