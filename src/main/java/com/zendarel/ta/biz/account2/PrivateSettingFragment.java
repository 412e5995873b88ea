/*
 * Shows the private settings screen. On first view creation it asks the server for the user's
 * private settings. When that reply arrives, it sets five check boxes and attaches one listener
 * per box that sends each change back. Each change reply shows a toast and drops the cached
 * settings reply. Two rows open the blacklist and gesture-lock screens, and every finished or
 * failed request dismisses the activity's popup dialog.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserPrivateSetting;

public class PrivateSettingFragment extends BaseFragment implements View.OnClickListener,MessageHandler,RequestManager.RequestListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView is kept across view recreation, so inflation, click wiring and the settings
		// fetch run once per fragment instance, and later calls reuse the same views.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_user_private_setting_layout, container, false);
			contentView.findViewById(R.id.rl_blacklist).setOnClickListener(this);
			contentView.findViewById(R.id.rl_lock_gesture).setOnClickListener(this);
			final Session session = SessionManager.getInstance().getSession();
			// The reply arrives in onRequestFinished, which fills the boxes; until then no change
			// listeners are attached to them.
			getApiClient().execute(ApiRequests.getPrivateSetting(session.sessionId, session.uid), this);
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getString(R.string.title_private_setting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_lock_gesture:
			ActivityLauncher.open(getActivity(),LockManageFragment.class.getName(), null);
			break;
		case R.id.rl_blacklist: {
			ActivityLauncher.open(getActivity(),BlacklistFragment.class.getName(), null);
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onRequestFinished(final Request request, final Bundle resultData) {
		// The popup dialog is dismissed for every finished request, before the state code is even
		// read.
		getBaseActivity().getPopupDialog().dismiss();
		final StateCode code = resultData.getParcelable(ResponseKeys.retCode);
		// Replies are applied only when isSystemError() returns true; otherwise handleServiceError
		// takes the reply.
		if(code.isSystemError()) {
			final int requestId = request.getRequestType();
			switch(requestId) {
			case 11047:
				// If the setting object is null, an error toast is shown and no box is set and no
				// listener is attached.
				final UserPrivateSetting s = resultData.getParcelable("user_private_setting");
				if(s != null) {
					applyPrivateSetting(s);
				}
				else { 
					ToastUtils.show(getActivity(), "error");
				}
				break;
			case 11048:
			case 11049:
			case 11050:
			case 11051:
			case 11052:
				// Each of these five replies drops the cached 11047 reply, so the boxes are
				// next drawn from the server's state.
				ToastUtils.show(getActivity(), "设置成功");
				getApiClient().removeCache(11047);
				break;
			default:break;
			}
		}
        else if (!code.isSystemError()) {
            
            final int requestId = request.getRequestType();
            handleServiceError(request, resultData);
        }
	}

	/**
	 * Each box is set before its listener is attached, so loading the server's values sends
	 * nothing through the new listener; every listener shares the session read here.
	 */
	private void applyPrivateSetting(final UserPrivateSetting s) {
        final Session session = SessionManager.getInstance().getSession();
        CheckBox friendVerifyableBox = (CheckBox) contentView.findViewById(R.id.cb_friend_verifiable);
        if(s.friendVerifiable) {
            friendVerifyableBox.setChecked(true);
        }
        else {
            friendVerifyableBox.setChecked(false);
        }
        friendVerifyableBox.setOnCheckedChangeListener(new FriendVerifyListener(this, session));
        
        // This box is checked when non-friends may NOT visit, so the value is inverted
        CheckBox visitUserBlockBox = (CheckBox) contentView.findViewById(R.id.cb_unfriend_visitable);
        // Example: unFriendVisitable false makes the box checked, and UnfriendVisitListener
        // inverts the checked state back when it sends.
        if(!s.unFriendVisitable) {
            visitUserBlockBox.setChecked(true);
        }
        else {
            visitUserBlockBox.setChecked(false);
        }
        visitUserBlockBox.setOnCheckedChangeListener(new UnfriendVisitListener(this, session));
        
        // Message blocking maps directly: a true unfriendMsgBlocked checks the box.
        CheckBox msgBlockBox = (CheckBox) contentView.findViewById(R.id.cb_unfriend_msg_blocked);
        if(s.unfriendMsgBlocked) {
            msgBlockBox.setChecked(true);
        }
        else {
            msgBlockBox.setChecked(false);
        }
        msgBlockBox.setOnCheckedChangeListener(new UnfriendMsgBlockListener(this, session));
        
        CheckBox entityNotifyBox = (CheckBox) contentView.findViewById(R.id.cb_entity_notifiable);
        if(s.entityNotifiable) {
            entityNotifyBox.setChecked(true);
        }
        else {
            entityNotifyBox.setChecked(false);
        }
        entityNotifyBox.setOnCheckedChangeListener(new EntityNotifyListener(this,session));
        
        CheckBox entityFollowBox = (CheckBox) contentView.findViewById(R.id.cb_entity_followed);
        if(s.entityFollowed) {
            entityFollowBox.setChecked(true);
        }
        else {
            entityFollowBox.setChecked(false);
        }
        entityFollowBox.setOnCheckedChangeListener(new EntityFollowListener(this,session));
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
			int currentProgress, int totalProgress) {
		showRequestError(request, resultData, currentProgress, totalProgress);
		// Unlike onRequestFinished, the error is shown before the popup is dismissed.
		getBaseActivity().getPopupDialog().dismiss();
	}

	@Override
	public void handleMessage2(final Message2 message, final Bundle datas) {
		// No message type is handled, so every message falls through to the default.
		switch(message.type) {
		default:break;
		}
		
	}
	
}
