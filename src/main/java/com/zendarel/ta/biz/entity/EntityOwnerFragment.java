/*
 * Shows an entity's owners in a grid and offers actions that depend on the identity argument: 1
 * and 2 wire the invite button and may show an add-to-index button, 2 also wires abandon, and any
 * other value wires apply and hides abandon and invite. Requests go through getApiClient with this
 * fragment as listener, and both callbacks dispatch on request type to update the grid, the shared
 * RelatedEntityProvider, the add-index button, analytics and the MessagePump. The tip dialog
 * opened for an invite is dismissed at the start of every reply and at the end of every error.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.IconGridAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.biz.base.GridFragment;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ShareManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.keys.ResponseKeys;

import java.util.ArrayList;
import java.util.HashMap;

public class EntityOwnerFragment extends
		GridFragment implements
		View.OnClickListener,
		RequestManager.RequestListener {

	/**
	 * Selects the buttons, the grid type and how many blank slots follow the owners; read from the
	 * arguments in onCreate.
	 */
	protected int identity;
	protected EntityProfile entity;
	protected ArrayList<UserSimpleProfile> owners;

	protected int ownerCount;

	private Button addIndexButton;

	/**
	 * Read from the arguments with a default of 1; set to 3 before an update-close-status request.
	 */
	private int closeStatus;

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);

		// getArguments() must be present, and entity must be non-null, since later code reads
		// entity.eid.
		identity = getArguments().getInt("identity");
		entity = getArguments().getParcelable("entity_profile");
		closeStatus = getArguments().getInt("close_status", 1);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.fragment_entity_owner_layout,
					container,
					false);

			switch (identity) {

				case 1:
					contentView.findViewById(R.id.btn_abandon).setVisibility(
							View.GONE);
					contentView.findViewById(R.id.btn_apply).setVisibility(
							View.GONE);
					contentView.findViewById(R.id.btn_invite_from_wechat).setOnClickListener(this);

					// addIndexButton is assigned only for identity 1 or 2, and is shown and wired
					// only when the provider does not already hold this entity.
					addIndexButton = (Button) contentView.findViewById(R.id.btn_add_index);
					if (!RelatedEntityProvider.getInstance()
							.containsEntity(entity.eid)) {

						addIndexButton.setVisibility(View.VISIBLE);
						addIndexButton.setOnClickListener(this);
					}

					break;

				case 2:
					contentView.findViewById(R.id.btn_apply).setVisibility(
							View.GONE);
					contentView.findViewById(R.id.btn_abandon)
							.setOnClickListener(this);
					contentView.findViewById(R.id.btn_invite_from_wechat).setOnClickListener(this);

					addIndexButton = (Button) contentView.findViewById(R.id.btn_add_index);
					if (!RelatedEntityProvider.getInstance()
							.containsEntity(entity.eid)) {

						addIndexButton.setVisibility(View.VISIBLE);
						addIndexButton.setOnClickListener(this);
					}
					break;

				default:
					contentView.findViewById(R.id.btn_apply).setOnClickListener(
							this);
					contentView.findViewById(R.id.btn_abandon).setVisibility(
							View.GONE);
					contentView.findViewById(R.id.btn_invite_from_wechat).setVisibility(View.GONE);
					break;
			}

			// Inside the contentView-null guard, so the grid adapter is set only on the first view
			// creation.
			getGridView().setAdapter(getAdapter());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setTitle2(getString(R.string.title_own_ta));

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void resetLoading() {
		super.resetLoading();

		Session s = SessionManager.getInstance().getSession();
		// Fetches the owner list with the trailing arguments 0 and 200; the reply is handled in
		// onRequestFinished or onRequestError.
		getApiClient().execute(
				ApiRequests.getOwners(
						s.sessionId,
						s.uid,
						entity.eid,
						0,
						200), this);
	}

	@Override
	protected GridView getGridView() {
		if (gridView == null) {
			gridView = (GridView) contentView.findViewById(R.id.grid_view);
			gridView.setOnItemClickListener(new MemberItemClickListener(
					this));
		}

		return gridView;

	}

	@Override
	protected ListDataAdapter getAdapter() {
		// The grid type is set from identity once, when the adapter is first created.
		if (adapter == null) {
			adapter = new IconGridAdapter(getActivity());
			((IconGridAdapter) adapter).setGridType(identity);
		}

		return adapter;
	}

	@Override
	public void onClick(View v) {

		Session s = SessionManager.getInstance().getSession();

		Bundle bundle = new Bundle();

		switch (v.getId()) {

			case R.id.btn_invite_from_wechat:
				getApiClient().execute(ApiRequests.getOwnInvitationCode(s.sessionId, s.uid, entity.eid), this);
				// The tip dialog stays up until onRequestFinished or onRequestError dismisses it.
				getBaseActivity().getTipDialog().show();
				break;

			case R.id.btn_abandon:

				handleOwnerAction(v.getId());

				break;

			case R.id.btn_apply:

				handleOwnerAction(v.getId());

				break;

			case R.id.btn_add_index:

				// Stays disabled until a reply or an error of request type 11032 re-enables it, so
				// repeated taps cannot send duplicate picks.
				addIndexButton.setEnabled(false);

				getApiClient().execute(ApiRequests.pickEntity(s.sessionId, s.uid, entity.eid,
						4, false), this);

				break;

			default:
				super.onClick(v);
				break;
		}
	}

	private void handleOwnerAction(int btnId) {

		switch (btnId) {

			case R.id.btn_abandon:

				// Confirm goes to EntityActionClickListener; the dialog shows two buttons.
				getBaseActivity()
						.getMenuDialog()
						.setHeaderText("取消成为维护者")
						.setMessage("确定不再维护Ta了？")
						.setRightText(
								getString(R.string.label_confirm))
						.setRightClickListener(
								new EntityActionClickListener(
										this))
						.showWithMode(
								MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);

				break;

			case R.id.btn_apply:

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						getActivity());

				// ApplyDialogClickListener receives the EditText itself rather than its text.
				EditText editText = new EditText(getActivity());
				builder.setView(editText);

				builder.setPositiveButton(
						getString(R.string.label_confirm),
						new ApplyDialogClickListener(
								this, editText));

				builder.setTitle("申请成为维护者");
				builder.setMessage("维护者可以和创建者一起管理Ta");

				builder.setNegativeButton(
						getString(R.string.label_cancel),
						null);

				builder.create().show();

				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle bundle) {
		// Dismissed for every reply, whatever its type.
		getBaseActivity().getTipDialog().dismiss();

		StateCode sc = bundle.getParcelable(ResponseKeys.retCode);
		// Analytics parameters: the reply code and the current network type, used only by the
		// 14027 event.
		HashMap<String, String> map = new HashMap<String, String>(2);
		map.put("ret_code", String.valueOf(sc.code));
		map.put("network", NetworkStateMonitor
				.getNetworkState().getNetworkType());
		// When isSystemError() is false the reply is treated as failed: a few types get local
		// cleanup, then handleServiceError runs for all of them.
		if (!sc.isSystemError()) {
			switch (request.getRequestType()) {
				// add to index
				case 11032:
					addIndexButton.setEnabled(true);
					break;

				// owner list: fall back to the creator alone
				case 14021:

					// The grid ends up empty only when the entity has no creator.
					ArrayList<UserSimpleProfile> datas = new ArrayList<UserSimpleProfile>();

					if (this.entity.creator != null) {
						datas.add(entity.creator);
					}
					getAdapter().replaceItems(datas);
					getAdapter().notifyDataSetChanged();
					break;

				// apply to be an owner
				case 14027:
					// Falls through to default, which only breaks.
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "apply_owner", map);

				default:
					break;
			}
			handleServiceError(
					request,
					bundle);
		}

		else {
			switch (request.getRequestType()) {
				// add to index
				case 11032:

					UserRelatedEntityProfile main = new UserRelatedEntityProfile();
					main.entity = entity;
					// ebranch comes from the request that was sent, and seq_num from the reply
					// bundle.
					main.ebranch = request.getInt("ebranch");
					main.seqNo = bundle.getLong("seq_num");

					RelatedEntityProvider.getInstance().addEntity(main);

					addIndexButton.setEnabled(true);

					// Hidden after success because the provider now holds the entity, matching the
					// check in onCreateView.
					addIndexButton.setVisibility(View.GONE);

					ToastUtils.show(
							getActivity(),
							getString(R.string.tips_add_to_myworld));
					break;

				// owner list, with the creator first and empty slots appended
				case 14021:
					ArrayList<UserSimpleProfile> owners = bundle
							.getParcelableArrayList("mOwners");

					// A missing list becomes empty, so the creator and blank slots can still be
					// added.
					if (owners == null) {
						owners = new ArrayList<UserSimpleProfile>();
					}

					// The creator is put first unless some owner already has the same uid; e.g.
					// owners [A, B] with creator C under identity 1 become [C, A, B, blank,
					// blank].
					if (this.entity.creator != null) {
						boolean flag = true;
						for (int i = 0; i < owners.size(); i++) {
							if (entity.creator.uid == owners.get(i).uid) {
								flag = false;
								break;
							}
						}
						if (flag) {
							owners.add(0, entity.creator);
						}
					}

					// Blank UserSimpleProfile objects fill the trailing slots: two for identity 1,
					// one for identity 2, none otherwise.
					if (identity == 1) {
						UserSimpleProfile u1 = new UserSimpleProfile();
						UserSimpleProfile u2 = new UserSimpleProfile();
						owners.add(u1);
						owners.add(u2);
					} else if (identity == 2) {
						UserSimpleProfile u1 = new UserSimpleProfile();
						owners.add(u1);
					}
					getAdapter().replaceItems(owners);
					getAdapter().notifyDataSetChanged();
					break;

				// apply to be an owner
				case 14027:

					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "apply_owner", map);

					UserRelatedEntityProfile entity_profile = new UserRelatedEntityProfile();
					entity_profile.entity = entity;
					if (entity.creator != null) {
						entity_profile.createUid = entity.creator.uid;
					}
					// The new provider row gets ebranch 2 and the seq_num from the reply;
					// createUid keeps its default when there is no creator.
					entity_profile.ebranch = 2;
					entity_profile.seqNo = bundle.getLong("seq_num");
					RelatedEntityProvider.getInstance().addEntity(entity_profile);
					break;

				// abandon ownership
				case 14026:

					// Cached replies for types 14002 and 14021 are dropped so later loads fetch
					// fresh data once ownership ends.
					getApiClient().removeCache(14002);
					getApiClient().removeCache(14021);

					Bundle b = new Bundle();
					b.putLong("eid", entity.eid);
					// Both messages carry the same bundle, which holds only the eid.
					MessagePump
							.getInstance()
							.post(Message2.MessageType.ENTITY_ABANDON_OWNER, b);
					MessagePump
							.getInstance()
							.post(Message2.MessageType.ENTITY_DEL_OWNER_SUCCESS, b);

					ToastUtils.show(getActivity(), "你已取消维护Ta");

					// Leaves this screen after abandoning.
					getBaseActivity().onBackPressed();

					break;

				// owner removed
				case 14023:

					ToastUtils.show(getActivity(), "删除维护者成功");

					Bundle bb = new Bundle();
					bb.putLong("eid", entity.eid);
					MessagePump
							.getInstance()
							.post(Message2.MessageType.ENTITY_DEL_OWNER_SUCCESS, bb);

					break;

				// invitation code received
				case 14042:

					String code = bundle.getString("invitation_code");

					// The code from the reply is shared together with the entity.
					ShareManager.shareOwnerInvite(entity, code);

					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle bundle, int progress,
			int max) {
		HashMap<String, String> map = new HashMap<String, String>(2);
		// Here the progress argument fills the ret_code field.
		map.put("ret_code", String.valueOf(progress));
		map.put("network", NetworkStateMonitor
				.getNetworkState().getNetworkType());
		switch (request.getRequestType()) {
			// Same local cleanup as the failed-reply path in onRequestFinished, but without
			// handleServiceError.
			case 11032:
				addIndexButton.setEnabled(true);
				break;

			case 14021:

				ArrayList<UserSimpleProfile> datas = new ArrayList<UserSimpleProfile>();

				if (this.entity.creator != null) {
					datas.add(entity.creator);
				}
				getAdapter().replaceItems(datas);
				getAdapter().notifyDataSetChanged();
				break;

			case 14027:
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "apply_owner", map);

			default:
				break;
		}

		// Dismissed after the type-specific handling, then the error is shown.
		getBaseActivity().getTipDialog().dismiss();
		showRequestError(request, bundle, progress, max);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Session s = SessionManager.getInstance().getSession();

		switch (requestCode) {

			case 1:
				// Only request code 1 with RESULT_OK and a data intent sends an update; ebranch
				// defaults to 3 and is_visible to true when the extras are absent.
				if (resultCode == Activity.RESULT_OK && data != null) {
					int ebranch = data.getIntExtra("ebranch", 3);
					boolean isVisible = data.getBooleanExtra("is_visible",
							true);
					// closeStatus is set to 3 before the request is sent, so the field changes
					// even if the update later fails.
					closeStatus = 3;

					getApiClient().execute(
							ApiRequests.updateCloseStatus(s.sessionId,
									s.uid,
									entity.eid,
									closeStatus,
									ebranch,
									isVisible),
							this);
				}
				break;

			default:
				break;
		}
	}
}
