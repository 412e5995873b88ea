/*
 * Loads which message types are blocked for one entity and shows them as four checkboxes, each
 * wired to a listener that sets or clears the block for that type. The entity comes from the
 * arguments in onCreate. The first onCreateView sends the block-list request, and its 13012 reply
 * fills blockTypes and binds the checkboxes. Every finished reply dismisses the activity's tip
 * dialog.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;

public class EmsgBlockSettingFragment extends BaseFragment implements
		View.OnClickListener, MessageHandler, RequestManager.RequestListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must carry "entity_simple_profile", because onCreateView and onViewCreated
		// dereference profile.
		this.profile = getArguments().getParcelable("entity_simple_profile");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgRoot,
			Bundle savedInstanceState) {
		// The view and the block-list request happen only the first time; a recreated view reuses
		// contentView and the checkboxes keep their state.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.emsg_block_setting_layout,
					vgRoot, false);

			Session ss = SessionManager.getInstance().getSession();
			getApiClient().execute(
					ApiRequests.getEntityMsgBlocks(ss.sessionId, ss.uid, this.profile.eid),
					this);
		}
		return super.onCreateView(inflater, vgRoot, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		setTitle2(String.format(getString(R.string.emsg_block_title), this.profile.name));
	}

	public void onClick(View view) {
		view.getId();
		super.onClick(view);
	}

	@Override
	public void onRequestFinished(Request request, Bundle responseData) {
		// Dismissed before the result is checked, so it closes on success and on failure alike.
		getBaseActivity().getTipDialog().dismiss();

		StateCode code = responseData.getParcelable(ResponseKeys.retCode);
		// A false isSystemError() counts as a failure and goes to handleServiceError; the
		// checkboxes keep whatever state the user set.
		if (!code.isSystemError()) {
			if (!code.isSystemError()) {
				request.getRequestType();
				handleServiceError(request, responseData);
			}
		} else {
			switch (request.getRequestType()) {
			case 13012: // block types loaded
				this.blockTypes = responseData.getIntArray("emsg_block_types");
				bindBlockCheckboxes();
			break;
			case 13013:
			// Both types end with the same success toast, and the reply body is not read.
			case 13014:
				ToastUtils.show(this.getActivity(), "设置成功");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A type listed in blockTypes starts unchecked and any other starts checked; blockTypes [1, 6]
	 * gives message and comment checked, like and seg note unchecked.
	 */
	private void bindBlockCheckboxes() {
		Session ss = SessionManager.getInstance().getSession();

		CheckBox checkBoxMsg = (CheckBox) this.contentView
				.findViewById(R.id.cb_emsg_block);
		// Type 0 also controls the block list section, which is shown only while messages are
		// allowed.
		if (!isBlocked(0)) {
			checkBoxMsg.setChecked(true);
			this.contentView.findViewById(R.id.ll_emsg_block_list).setVisibility(View.VISIBLE);
		} else {
			checkBoxMsg.setChecked(false);
			this.contentView.findViewById(R.id.ll_emsg_block_list).setVisibility(View.GONE);				
		}
		// Attached after setChecked so applying the loaded state sends no request; each later
		// toggle does.
		checkBoxMsg.setOnCheckedChangeListener(new BlockMessageListener(this, ss));

		CheckBox checkBoxLike = (CheckBox) this.contentView
				.findViewById(R.id.cb_emsg_block_like);
		if (!isBlocked(1)) {
			checkBoxLike.setChecked(true);
		} else {
			checkBoxLike.setChecked(false);
		}
		checkBoxLike.setOnCheckedChangeListener(new BlockLikeListener(this, ss));
		
		CheckBox checkBoxComment = (CheckBox) this.contentView
				.findViewById(R.id.cb_emsg_block_comment);
		if (!isBlocked(2)) {
			checkBoxComment.setChecked(true);
		} else {
			checkBoxComment.setChecked(false);
		}
		checkBoxComment
				.setOnCheckedChangeListener(new BlockCommentListener(this, ss));

		CheckBox checkBoxSegNote = (CheckBox) this.contentView
				.findViewById(R.id.cb_emsg_block_seg_note);
		if (!isBlocked(6)) {
			checkBoxSegNote.setChecked(true);
		} else {
			checkBoxSegNote.setChecked(false);
		}
		checkBoxSegNote
				.setOnCheckedChangeListener(new BlockSegNoteListener(this, ss));
	}

	/**
	 * Linear scan of the loaded types; before the 13012 reply, or when it had no array, blockTypes
	 * is null and no type counts as blocked.
	 */
	private boolean isBlocked(int emsgType) {
		boolean ret = false;
		if (this.blockTypes != null) {
			for (int ii : this.blockTypes) {
				if (ii == emsgType) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public void onRequestError(Request request, Bundle responseData,
			int errorType, int errorCode) {
		showRequestError(request, responseData, errorType, errorCode);
		getBaseActivity().getTipDialog().dismiss();
	}

	@Override
	public void handleMessage2(Message2 message, Bundle args) {
		switch (message.type) {
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private boolean loaded = false;
	/**
	 * Read by the four listeners for the entity eid; set in onCreate from the arguments.
	 */
	EntitySimpleProfile profile;
	/**
	 * Type codes from the 13012 reply, null until that reply arrives.
	 */
	private int[] blockTypes;

}
