/*
 * Confirms the topic picker. It collects the eids of the items marked selected in the fragment's
 * entity adapter and, if there is at least one, sends a single batch-follow request with the
 * fragment as listener. The dialog is dismissed in every case, even when nothing was selected.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;
import com.zendarel.ta.biz.widget.LayoutDialog;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认选择结束
 */
class EntityConfirmListener implements android.view.View.OnClickListener {

	final NewFriendFragment fragment;
	final LayoutDialog dialog;

	EntityConfirmListener(NewFriendFragment fragment, LayoutDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		List<SelectedEntitySimpleProfile> entityList = fragment.resetState().getItems();
		if (entityList != null && entityList.size() > 0) {
			List<Long> selectedEids = new ArrayList<Long>();
			
			for (SelectedEntitySimpleProfile item : entityList) {
				if (item.selected == true) {
					selectedEids.add(item.eid);
				}
			}
			
			if (selectedEids != null && selectedEids.size() > 0) {
				// Copies the boxed ids into a primitive array for the request. For example, the
				// selected ids [7, 9] become long[]{7, 9}.
				long[] entityIds = new long[selectedEids.size()];
				for (int i = 0; i < selectedEids.size(); i++) {
					entityIds[i] = selectedEids.get(i);
				}
				
				Session session = SessionManager.getInstance().getSession();
				
				// 批量关注话题
				fragment.getApiClient().execute(
						ApiRequests.batchFollow(session.sessionId, session.uid, entityIds),
						fragment);
			}
		}
		
		dialog.dismiss();
	}

}
