/*
 * Single-choice list screen for one user setting, chosen by the "type" argument: 0 lists genders
 * and saves the choice to the server, 1 lists strategy options and stores the choice in
 * preferences. A tap saves at once through OptionItemClickListener, and the save button saves too.
 * A gender save closes the activity only after the server replies, and posts
 * USER_UPDATE_GENDER_SUCCESS with the new value.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.OptionAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.provider.options.GenderOptions;
import com.zendarel.ta.biz.provider.options.StrategyOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.prefs.PrefsHelper;

public class UserEditOptionFragment extends XListFragment implements View.OnClickListener, RequestManager.RequestListener {

	/**
	 * Only 0 and 1 are handled; any other value leaves the list empty and makes saveOption do
	 * nothing.
	 */
	int optionType;
	/**
	 * Holds the chosen option's code, which is also handed to the adapter as its selected index.
	 */
	int selectedOption = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing keys read as 0, which selects the gender list.
		optionType = getArguments().getInt("type");
		selectedOption = getArguments().getInt("def_option");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			// Inflated once with a null parent and reused when the view is recreated.
			contentView = inflater.inflate(R.layout.fragment_user_edit_option_layout, null);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getArguments().getString("title"));
	}

	@Override
	public void onStart() {
		super.onStart();
		((OptionAdapter)getAdapter()).setSelectedIndex(selectedOption);
		switch (optionType) {
		// gender
		case 0:
			getAdapter().replaceItems(GenderOptions.getGenders());
			getAdapter().notifyDataSetChanged();
			break;
			
		// public segments
		case 1:
			getAdapter().replaceItems(StrategyOptions.getStrategies());
			getAdapter().notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected ListView getListView() {
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.lv_option);
			// Created on first call, which also connects the adapter and the item listener.
			listView.setAdapter(getAdapter());
			listView.setOnItemClickListener(new OptionItemClickListener(this));
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			adapter = new OptionAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_save:
			saveOption(optionType);
			// The screen closes right after saving starts, except for gender, where it closes once
			// the request result has been handled.
			if (optionType != 0) {
				getActivity().finish();
			}
			break;
			
		default:
			super.onClick(v);
		}
	}

	void saveOption(int optionType) {
		Session session = SessionManager.getInstance().getSession();
		switch (optionType) {
		case 0:
			// The reply is handled in onRequestFinished as request type 11009.
			getApiClient().execute(ApiRequests.updateGender(session.sessionId, session.uid, selectedOption), this);
			break;

		case 1:
			// The preference is written locally and confirmed with a toast at once; no server call
			// is made.
			PrefsHelper.putInt(getActivity(), selectedOption, "pref_key_pub_seg_only_wifi");
			
			ToastUtils.show(MyApplication.getInstance(), R.string.edit_success);
			break;
		}
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle values) {
		StateCode result = values.getParcelable(ResponseKeys.retCode);
		if (result.isSystemError()) {
			switch (request.getRequestType()) {
			// gender updated
			case 11009:
				// Drops cached responses of request type 11001 so later requests of that type are
				// not served from the cache.
				getApiClient().removeCache(11001);
				Bundle data = new Bundle();
				data.putInt("user_gender", selectedOption);
				// Carries the new gender value to listeners of USER_UPDATE_GENDER_SUCCESS.
				MessagePump.getInstance().post(Message2.MessageType.USER_UPDATE_GENDER_SUCCESS, data);
				break;
			
			default:
				break;
			}
			
			// Shown for every successful reply, not only gender updates.
			ToastUtils.show(MyApplication.getInstance(), R.string.edit_success);
			// Checked because the reply can arrive after the fragment has been detached from its
			// activity.
			if (getActivity() != null) {
				getActivity().finish();
			}
			
		} else {
			handleServiceError(request, values);
		}
	}
	

	@Override
	public void onRequestError(Request request, Bundle values, int errorType, int responseCode) {
		// Unlike a successful reply, a failed request leaves the screen open.
		showRequestError(request, values, errorType, responseCode);
		
	}
}
