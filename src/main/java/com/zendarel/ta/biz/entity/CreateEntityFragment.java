/*
 * Lets the user name a new entity of the argument-given type and subtype, choose an avatar and a
 * visibility (self, everyone, or chosen friends and groups), and submits a createEntity request.
 * First inflation requests avatar hint lists, whose reply seeds GuideEntityProvider and shows a
 * random hint unless a photo was already picked. Friend-selector and photo-picker results arrive
 * in onActivityResult and fill the state that onClick reads on submit. A successful creation
 * stores relatedProfile, which the invite button and the invitation-code reply both need, so
 * creation must come first.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.TagFilter;
import com.zendarel.ta.biz.provider.guide.GuideEntityProvider;
import com.zendarel.ta.biz.account2.FriendSelectFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.widget.MessageBoxDialog.MessageBoxButtonMode;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager.RequestListener;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.LongArrayUtils;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.image.EntityAvatar;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateEntityFragment extends BaseFragment implements OnClickListener, RequestListener {

	/**
	 * Request code for the friend selector; onActivityResult hands any other request code to
	 * PhotoPicker as a photo result.
	 */
	private static final int PICK_FRIENDS_REQUEST = 1;
	private int entityType, entitySubtype;
	private EditText nameEdit;
	private RadioButton selfRadio, allRadio, usRadio;
	private TextView visibleText, privateTitle;
	private ImageView avatarView;
	private long pageStartTime;
	/**
	 * Photo picked by the user; when set it wins over avatarUrl at submit and stops hint replies
	 * from replacing the shown image.
	 */
	private Bitmap avatarBitmap = null;
	/**
	 * Random hint URL from GuideEntityProvider, loaded synchronously at submit only when no photo
	 * was picked.
	 */
	private String avatarUrl = "";
	/**
	 * Replaced wholesale by the friend selector's "users" extra; any entry forces visibility 2 at
	 * submit.
	 */
	private ArrayList<UserSimpleProfile> selectedUsers = new ArrayList<UserSimpleProfile>(0);
	/**
	 * Group ids from the friend selector; stays null until that screen returns.
	 */
	private List<Long> selectedGids = null;
	// 1: only self; 2: us(including some one and some group); 3: all;
	private int visibleType = 3;
	/**
	 * Package-visible so InviteClickListener can read the created entity's eid; set only by a
	 * successful 14013 reply.
	 */
	UserRelatedEntityProfile relatedProfile;
	/**
	 * Sent with createEntity and also written onto the returned profile before it is broadcast.
	 */
	private int ebranch;
	private String entityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entityType = getArguments().getInt("entity_type");
		entitySubtype = getArguments().getInt("entity_subtype");
		ebranch = getArguments().getInt("ebranch");
		entityName = getArguments().getString("entity_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept, so the avatar hint request below is sent only on the
		// first inflation.
		if (null == contentView) {
			contentView = inflater.inflate(R.layout.fragment_create_entity3_layout, container, false);

			avatarView = (ImageView) contentView.findViewById(R.id.img_eavatar);
			avatarView.setOnClickListener(this);

			visibleText = (TextView) contentView.findViewById(R.id.tv_visible);
			privateTitle = (TextView) contentView.findViewById(R.id.tv_private_title);
			selfRadio = (RadioButton) contentView.findViewById(R.id.rb_self);
			allRadio = (RadioButton) contentView.findViewById(R.id.rb_all);
			usRadio = (RadioButton) contentView.findViewById(R.id.rb_us);
			contentView.findViewById(R.id.ll_self).setOnClickListener(this);
			contentView.findViewById(R.id.ll_all).setOnClickListener(this);
			contentView.findViewById(R.id.ll_specify).setOnClickListener(this);

			nameEdit = (EditText) contentView.findViewById(R.id.et_ename);
			if (!TextUtils.isEmpty(entityName)) {
				nameEdit.setText(entityName);
			}
			// Reply arrives in onRequestFinished as request type 25005.
			getApiClient().execute(ApiRequests.getEavatars(), this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This fragment handles the right icon; the submit case in onClick is keyed on btn_right.
		setRightIcon(R.drawable.ic_nav_finish_white_selector, this);
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		pageStartTime = System.currentTimeMillis();
	}

	@Override
	public void onPause() {
		long pageEndTime = System.currentTimeMillis();
		// The cast binds before the division, so the elapsed milliseconds are truncated to whole
		// seconds: 12,500 ms gives 12.
		int interval = (int) (pageEndTime - pageStartTime) / 1000;
		MobclickAgent.onEventValue(getActivity(), "create_entity_input_entity_info", null, interval);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setupViews() {
		TagFilter tag = GuideEntityProvider.getEntityByType(entityType, entitySubtype);
		// Assumes GuideEntityProvider knows this type and subtype pair; the tag's fourth, second
		// and fifth fields give the hint, title and default avatar.
		nameEdit.setHint(getString(tag.fourth));
		if (entitySubtype == 12) {
			privateTitle.setText(getString(R.string.label_visible_private2));
		}
		setTitle2(getString(tag.second));
		avatarView.setImageResource(tag.fifth);
		// 默认：只自己可见
		visibleType = 1;
		// When no hint URL exists yet, the default drawable set above stays shown until the 25005
		// reply picks again.
		avatarUrl = GuideEntityProvider.pickRandomHint(entityType, entitySubtype);
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.getInstance().displayImage(avatarUrl, avatarView, ImageOptions.getCenterCropOptions());
		} else {
			GuideEntityProvider.getDrawableId(entityType, entitySubtype);
		}
	}

	@Override
	public void onActivityResult(int requestCodeValue, int resultCodeValue, Intent dataValue) {
		super.onActivityResult(requestCodeValue, resultCodeValue, dataValue);
		Logger.debug("Request Code: %d, Result Code: %d", requestCodeValue, resultCodeValue);
		switch (requestCodeValue) {
		case PICK_FRIENDS_REQUEST:
			if (resultCodeValue == Activity.RESULT_OK) {
				selectedUsers = dataValue.getParcelableArrayListExtra("users");
				selectedGids = LongArrayUtils.toLongList(dataValue.getLongArrayExtra("gids"));
				// Any selected user or group means "chosen people" (type 2); the count shown is of
				// users only.
				if ((null != selectedUsers && selectedUsers.size() > 0) || (null != selectedGids && selectedGids.size() > 0)) {
					visibleText.setText(String.valueOf(selectedUsers.size()));
					selfRadio.setChecked(false);
					usRadio.setChecked(true);
					allRadio.setChecked(false);
					visibleType = 2;
				} else {
					// Otherwise the picker's own visible_type is taken, defaulting to 3; only 1
					// and 3 update the radios, so another value changes visibleType but leaves
					// them as they were.
					visibleType = dataValue.getIntExtra("visible_type", 3);
					if (visibleType == 3) {
						selfRadio.setChecked(false);
						usRadio.setChecked(false);
						allRadio.setChecked(true);
						visibleText.setText("");
					} else if (visibleType == 1) {
						selfRadio.setChecked(true);
						usRadio.setChecked(false);
						allRadio.setChecked(false);
						visibleText.setText("");
					}
				}
			}
			break;

		default:
			// The previous picked bitmap is recycled once a new one has replaced it. If the new pick
			// yields nothing, the previous pick (or the hint URL when none) is kept for submit.
			Bitmap pickedBitmap = PhotoPicker.getPickedBitmap(this, dataValue, requestCodeValue, resultCodeValue);
			if (pickedBitmap != null) {
				Bitmap oldBitmap = avatarBitmap;
				avatarBitmap = pickedBitmap;
				ImageOptions.getCenterCropOptions().getDisplayer()
						.display(avatarBitmap, new ImageViewAware(avatarView), LoadedFrom.NETWORK);
				contentView.findViewById(R.id.tv_setting_eavatar).setVisibility(View.GONE);
				if (oldBitmap != null && oldBitmap != pickedBitmap && !oldBitmap.isRecycled()) {
					BitmapUtils.recycleBitmap(oldBitmap);
				}
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		Bundle args = new Bundle();
		Session session = SessionManager.getInstance().getSession();
		switch (v.getId()) {
		case R.id.btn_right:
			String name = nameEdit.getText().toString();
			// A whitespace-only name such as "   " is rejected, but the untrimmed text is what
			// gets sent.
			if (null == name || 0 == name.trim().length()) {
				ToastUtils.show(getActivity(), getString(R.string.tips_empty_ename));
				return;
			}
			Attachment attachment = null;
			if (null != avatarBitmap) {
				attachment = new Attachment("avatar.jpg", BitmapUtils.compressToJpegBytes(avatarBitmap));
			} else {
				// Blocks until the hint image loads; if the URL is empty or loading fails,
				// attachment stays null and is passed as null.
				Bitmap bm = ImageLoader.getInstance().loadImageSync(avatarUrl);
				if (null != bm) {
					attachment = new Attachment("avatar.jpg", BitmapUtils.compressToJpegBytes(bm));
				}
			}
			// Selected users override visibleType: with 2 users picked, specifyVisibleType becomes
			// 2 and specifyUids holds their 2 uids, whatever radio is checked.
			int specifyVisibleType = visibleType;
			long[] specifyUids = null;
			if (null != selectedUsers && !selectedUsers.isEmpty()) {
				specifyUids = new long[selectedUsers.size()];
				for (int i = 0; i < selectedUsers.size(); i++) {
					specifyUids[i] = selectedUsers.get(i).uid;
				}
				specifyVisibleType = 2;
			}
			// Group ids are sent when present but, unlike users, do not force type 2.
			long[] gids = null;
			if (null != selectedGids && selectedGids.size() > 0) {
				gids = LongArrayUtils.toLongArray(selectedGids);
			}
			// Disabled until onRequestFinished or onRequestError re-enables btn_right, so a second
			// tap cannot send a duplicate request.
			v.setEnabled(false);
			getBaseActivity().getPopupDialog().show();
			getApiClient().execute(ApiRequests.createEntity(session.sessionId, session.uid, entityType, entitySubtype,
					name, attachment, null, null, 1, null, specifyVisibleType, specifyUids, gids, null, false, ebranch),
					this);
			break;

		case R.id.ll_self:
			selfRadio.setChecked(true);
			usRadio.setChecked(false);
			allRadio.setChecked(false);
			visibleText.setText("");
			visibleType = 1;
			break;

		case R.id.ll_all:
			selfRadio.setChecked(false);
			usRadio.setChecked(false);
			allRadio.setChecked(true);
			visibleText.setText("");
			visibleType = 3;
			break;

		case R.id.ll_specify:
			args.putString("title", getString(R.string.title_visible_setting));
			args.putInt("visible_type", visibleType);
			args.putParcelableArrayList("users", selectedUsers);
			args.putInt("select_friends_type", 0);
			args.putBoolean("show_group", true);
			args.putBoolean("show_type", true);
			args.putBoolean("show_with_entity", false);
			args.putBoolean("can_cancle_preselected", true);
			args.putBoolean("self_own", true);
			// The current selection is handed to the picker so it opens preselected; gids are
			// added only when non-empty.
			if (null != selectedGids && selectedGids.size() > 0) {
				args.putLongArray("gids", LongArrayUtils.toLongArray(selectedGids));
			}
			ActivityLauncher.openForResult(this, FriendSelectFragment.class.getName(), args, PICK_FRIENDS_REQUEST);
			break;

		case R.id.img_eavatar:
			// The picked image comes back through the default branch of onActivityResult.
			PhotoPicker.showPickDialog(this, "选择实体头像", true);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Picks the tip by subtype (1, 13, 11, else the owner tip). "Invite now" requests the
	 * invitation code through InviteClickListener; "later" finishes the activity.
	 */
	public void showInviteDialog() {
		Session session = SessionManager.getInstance().getSession();
		String tips = getString(R.string.invite_owner_right_now_tips);
		switch (entitySubtype) {
		case 1:
			tips = getString(R.string.invite_family_right_now_tips);
			break;
		case 13:
			tips = getString(R.string.invite_lover_right_now_tips);
			break;
		case 11:
			tips = getString(R.string.invite_friend_right_now_tips);
			break;
		}
		getBaseActivity().getMenuDialog().setHeaderText(getString(R.string.create_entity_success_title))
				.setMessage(tips).setRightText(getString(R.string.btn_invite_now))
				.setRightClickListener(new InviteClickListener(this, session))
				.setLeftText(getString(R.string.btn_later)).setLeftClickListener(new FinishClickListener(this))
				.showWithMode(MessageBoxButtonMode.TWO_BUTTON);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		Session session = SessionManager.getInstance().getSession();
		// Runs for every reply: the progress popup is dismissed and submit re-enabled before the
		// result is inspected.
		getBaseActivity().getPopupDialog().dismiss();
		View saveButton = null;
		if (null != contentView) {
			saveButton = contentView.findViewById(R.id.btn_right);
		}
		if (null != saveButton) {
			saveButton.setEnabled(true);
		}
		StateCode code = resultData.getParcelable(ResponseKeys.retCode);
		// A non-null code where isSystemError() is false goes to handleServiceError; a null code
		// or one where it is true takes the success path below.
		if (null != code && !code.isSystemError()) {
			int statusCode = request.getRequestType();
			HashMap<String, String> properties = new HashMap<String, String>(2);
			properties.put("ret_code", String.valueOf(code.code));
			properties.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
			switch (statusCode) {
			// Only creation failures are logged, with the returned code and the current network
			// type.
			case 14013:
				MobclickAgent.onEvent(getActivity(), "create_entity_fail", properties);
				break;
			}
			handleServiceError(request, resultData);
		} else {
			switch (request.getRequestType()) {
			case 14013:
				MobclickAgent.onEvent(getActivity(), "create_entity_ok");
				ToastUtils.show(getActivity(), getString(R.string.tips_create_entity_succeed));
				// The profile is completed locally with ebranch and the creator uid before
				// ENTITY_ADD_SUCCESS is posted; without a profile the screen simply stays open.
				relatedProfile = resultData.getParcelable("user_related_entity_profile");
				if (null != relatedProfile) {
					relatedProfile.ebranch = ebranch;
					relatedProfile.createUid = session.uid;
					Bundle bundle = new Bundle();
					bundle.putParcelable("entity_relate_profile", relatedProfile);
					MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SUCCESS, bundle);
					// Type 10 keeps the screen open for the invite dialog; every other type closes
					// it right away.
					if (entityType == 10) {
						showInviteDialog();
					} else {
						getActivity().finish();
					}
				}
				break;
			// Reply to InviteClickListener's request; it reads relatedProfile, so it depends on a
			// prior 14013 success in this fragment.
			case 14042:
				String code1 = resultData.getString("invitation_code");
				int validTime = resultData.getInt("valid_time");
				Bundle bundle1 = new Bundle();
				bundle1.putParcelable("entity_simple_profile", relatedProfile.entity);
				bundle1.putString("invitation_code", code1);
				bundle1.putInt("valid_time", validTime);
				ActivityLauncher.open(getActivity(), InviteOwnerFragment.class.getName(), bundle1);
				break;
			case 15016:
				SegmentProfile profile = resultData.getParcelable("segment_profile");
				if (null != profile) {
					Bundle args = new Bundle();
					args.putParcelable("segment_profile", profile);
					args.putBoolean("seg_from_out", true);
					ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), args);
				}
				break;
			// Each EntityAvatar's URLs are merged into GuideEntityProvider under its type and
			// subtype, then a new hint is drawn.
			case 25005:
				ArrayList<EntityAvatar> eavatars = resultData.getParcelableArrayList("eavatars");
				if (null != eavatars && eavatars.size() > 0) {
					for (int i = 0; i < eavatars.size(); i++) {
						EntityAvatar eav = eavatars.get(i);
						GuideEntityProvider.addTexts(eav.type, eav.subType, eav.urls);
					}
				}
				avatarUrl = GuideEntityProvider.pickRandomHint(entityType, entitySubtype);
				// A user-picked photo stays on screen; avatarUrl is still updated but is only used
				// when avatarBitmap is null.
				if (null != avatarBitmap) {
					break;
				}
				if (!TextUtils.isEmpty(avatarUrl)) {
					ImageLoader.getInstance().displayImage(avatarUrl, avatarView, ImageOptions.getCenterCropOptions());
				} else {
					GuideEntityProvider.getDrawableId(entityType, entitySubtype);
				}
				break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int statusCode, int requestErrorType) {
		HashMap<String, String> properties = new HashMap<String, String>(2);
		properties.put("ret_code", String.valueOf(statusCode));
		properties.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
		// Error path mirrors the success path: the popup is dismissed and submit re-enabled so the
		// user can retry.
		getBaseActivity().getPopupDialog().dismiss();
		View saveButton = null;
		if (null != contentView) {
			saveButton = contentView.findViewById(R.id.btn_right);
		}
		if (null != saveButton) {
			saveButton.setEnabled(true);
		}
		showRequestError(request, resultData, statusCode, requestErrorType);
		switch (request.getRequestType()) {
		case 14013:
			MobclickAgent.onEvent(getActivity(), "create_entity_fail", properties);
			break;
		case 14042:
			// A failed invitation-code request pops the activity's fragment back stack.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
}
