/*
 * Settings screen for one entity: it shows the avatar, background, name and mood, plus location
 * and public switches on the admin path, and sends change requests through getApiClient() with
 * itself as the RequestListener. Arguments read in onCreate choose the layout in onCreateView.
 * onClick starts photo picking, the field editors, location picking or removal, and the small
 * listener classes in this package call back into its package-private fields. Results arrive in
 * onRequestFinished or onRequestError, which close the loading dialog, update entityProfile and
 * broadcast changes through MessagePump. Edits made on other screens come back to handleMessage2
 * as messages.
 */
package com.zendarel.ta.biz.entity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.account2.UserFieldEditFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.lbs.Location;

import java.util.ArrayList;
import java.util.List;

public class EntitySettingFragment extends BaseFragment implements View.OnClickListener,
		MessageHandler, RequestManager.RequestListener {
	/**
	 * Parcelable read from the arguments. Requests, views and broadcasts read its eid and URLs,
	 * and onRequestFinished and handleMessage2 overwrite its fields, so later reads see the new
	 * values.
	 */
	EntityProfile entityProfile;
	/**
	 * Passed to the name and mood editors. It also supplies the removal dialog's title and the eid
	 * that the delete request sends.
	 */
	EntitySimpleProfile simpleProfile;
	ImageView avatarView;
	ImageView backgroundView;
	private CheckBox locationCheckBox;
	// 0: avatar, 1: background
	private static int pendingImageType = -1;

	private Bitmap pendingBitmap;
	// 1: admin, 2: owner
	private int identity;
	/**
	 * Assigned only on the identity 1 path of onCreateView. The open listeners and the
	 * request-type 14032 handling toggle its checked and clickable state.
	 */
	CheckBox openCheckBox;
	/**
	 * The value the location switch was last set to. LocatableChangeListener writes it before
	 * sending the request, and the 14019 result copies it into entityProfile.locatable.
	 */
	boolean pendingLocatable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once per fragment instance. They are removed from all types in onDestroy.
		MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_NAME, this);
		MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_MOOD, this);
		MessagePump.getInstance().addListener(MessageType.LOCATION_UPDATE_SUCCESS, this);
		// Both profiles and identity come from the fragment arguments, so the caller must supply
		// them before the fragment is created.
		entityProfile = getArguments().getParcelable("entity_profile");
		simpleProfile = getArguments().getParcelable("entity_simple_profile");
		this.identity = getArguments().getInt("identity", 4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are inflated and wired only while contentView is null, so a repeated call keeps
		// the existing view and its listeners.
		if (contentView == null) {
			Session session = SessionManager.getInstance().getSession();
			// Identity 2 picks one of two owner layouts according to entityProfile.openable, and
			// identity 1 picks the admin layout. Any other value leaves contentView as it was.
			switch (identity) {
			case 2:
				if (entityProfile.openable) {
					contentView = inflater.inflate(R.layout.fragment_entity_setting_for_owner_open_layout, container, false);
				} else {
					contentView = inflater.inflate(R.layout.fragment_entity_setting_for_owner_layout, container, false);
				}
				break;
			case 1:
				contentView = inflater.inflate(R.layout.fragment_entity_setting_for_admin_layout, container, false);
				break;
			default:
				break;
			}

			// findViewById returns null for ids that the chosen layout lacks, so each row below is
			// wired only if that layout contains it.
			avatarView = (ImageView) contentView.findViewById(R.id.img_entity_avatar);
			backgroundView = (ImageView) contentView.findViewById(R.id.img_background);
			RelativeLayout avatarBtn = (RelativeLayout) contentView.findViewById(R.id.rl_avatar);
			RelativeLayout backgroundBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_background);
			RelativeLayout eName = (RelativeLayout) contentView.findViewById(R.id.rl_ename);
			RelativeLayout eMood = (RelativeLayout) contentView.findViewById(R.id.rl_entity_mood);
			RelativeLayout eClear = (RelativeLayout) contentView.findViewById(R.id.rl_remove);

			if (avatarView != null) {
				// The avatar shows the THUMBNAILS variant of its URL and the background shows the
				// ORIG variant, both center-cropped.
				ImageLoader.getInstance()
						.displayImage(
								ImageType.THUMBNAILS.withImageType(entityProfile.avatarURL),
								avatarView, ImageOptions.getCenterCropOptions());
				avatarView.setOnClickListener(this);
			}

			if (backgroundView != null) {
				ImageLoader.getInstance().displayImage(
						ImageType.ORIG.withImageType(entityProfile.bgURL), backgroundView,
						ImageOptions.getCenterCropOptions());
				backgroundView.setOnClickListener(this);
			}

			if (avatarBtn != null) {
				avatarBtn.setOnClickListener(this);
			}

			if (backgroundBtn != null) {
				backgroundBtn.setOnClickListener(this);
			}

			if (eName != null) {
				eName.setOnClickListener(this);

				TextView eNameTv = (TextView) eName.findViewById(R.id.tv_img_ename);
				eNameTv.setText(entityProfile.name);
			}

			if (eMood != null) {
				eMood.setOnClickListener(this);

				TextView eMoodTv = (TextView) eMood.findViewById(R.id.tv_mood);
				eMoodTv.setText(entityProfile.mood);
			}

			// only the creator may remove the entity
			if (eClear != null && session.uid == entityProfile.creator.uid) {
				// A non-creator still sees this row, but it gets no listener, so taps on it do
				// nothing.
				eClear.setOnClickListener(this);
			}

			// The location and public-switch rows are looked up only on the admin path. The owner
			// layouts are never queried for them.
			if (identity == 1) {
				RelativeLayout eLocation = (RelativeLayout) contentView
						.findViewById(R.id.rl_entity_location);
				TextView eLocationTV = (TextView) eLocation
						.findViewById(R.id.tv_img_entity_location);
				locationCheckBox = (CheckBox) eLocation.findViewById(R.id.cb_location);
				Location location = entityProfile.location;
				if (location != null) {
					eLocationTV.setText(location.address);
				}
				// The stored state is restored before LocatableChangeListener is attached, so
				// restoring it sends no request. Every later change does send one, including a
				// programmatic setChecked.
				if (entityProfile.locatable) {
					locationCheckBox.setChecked(true);
				}
				eLocation.setOnClickListener(this);
				locationCheckBox.setOnCheckedChangeListener(new LocatableChangeListener(this, session));

				boolean openable = entityProfile.openable;
				openCheckBox = (CheckBox) contentView.findViewById(R.id.cb_open);
				// Once the entity is public, the box shows as checked and is made unclickable, so
				// the open flow can start only from an unchecked box.
				if (openable) {
					openCheckBox.setChecked(true);
					openCheckBox.setClickable(false);
				} else {
					if (identity == 1) {
						openCheckBox.setOnCheckedChangeListener(new OpenChangeListener(this));
					} else {
						openCheckBox.setChecked(false);
					}
				}
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Reached from OpenChangeListener when the box becomes checked. The box stays checked while
	 * the dialog is up, and OpenCancelListener or OpenConfirmListener then settles its state. The
	 * session is captured here and used when the user confirms.
	 */
	final void showOpenConfirmDialog() {
		Session session = SessionManager.getInstance().getSession();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("贡献为公众的Ta");
		builder.setMessage("贡献后将不能关闭!!!，所有人都可以发布关于Ta的内容");
		builder.setNegativeButton("取消", new OpenCancelListener(this));
		builder.setPositiveButton("确定", new OpenConfirmListener(this, session));
		builder.show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title is built from the current name. onActivityResult rebuilds it, because
		// handleMessage2 may have changed the name meanwhile.
		setTitle2(entityProfile.name + "的设置");
	}

	@Override
	public void onDestroy() {
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setTitle2(entityProfile.name + "的设置");
		Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);
		// If getPickedBitmap returns null, nothing is uploaded and pendingImageType keeps its
		// value.
		Bitmap bitmap = PhotoPicker.getPickedBitmap(this, data, requestCode, resultCode);

		if (bitmap != null) {
			pendingBitmap = bitmap;
			Session session = SessionManager.getInstance().getSession();
			// 0 uploads the avatar (request 14015) and 1 uploads the background (14016). The
			// progress dialog is closed in onRequestFinished or onRequestError.
			switch (pendingImageType) {
			case 0:
				// The bitmap is JPEG-compressed into an Attachment named avatar.jpg and uploaded
				// for entityProfile.eid using the session's id and uid.
				getApiClient().execute(
						ApiRequests.updateEntityAvatar(session.sessionId, session.uid,
								entityProfile.eid, new Attachment("avatar.jpg", BitmapUtils
										.compressToJpegBytes(bitmap))), this);
				getBaseActivity().getPopupDialog().showLoading();
				break;
			case 1:
				// This is the same upload as the avatar branch, but sent as background.jpg through
				// updateEntityBg.
				getApiClient().execute(
						ApiRequests.updateEntityBg(session.sessionId, session.uid, entityProfile.eid,
								new Attachment("background.jpg", BitmapUtils
										.compressToJpegBytes(bitmap))), this);
				getBaseActivity().getPopupDialog().showLoading();
				break;
			default:
				break;
			}

			// The type is reset after any non-null bitmap, so a later result that arrives without
			// a fresh row click falls to the default case and uploads nothing.
			pendingImageType = -1;
		}
	}

	@Override
	public void onClick(View view) {
		// One bundle is created per click, and only the editor and location branches fill it.
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.rl_avatar:
			// The type must be recorded before the picker opens, because onActivityResult reads it
			// to choose between the avatar and background uploads.
			pendingImageType = 0;
			PhotoPicker.showPickDialog(this, "修改头像", true);
			break;
		case R.id.img_entity_avatar:
			// Tapping the image itself, rather than its row, opens a one-item photo browser at
			// index 0, built from the current URL and the on-screen view.
			ArrayList<String> viewURLs = new ArrayList<String>();
			viewURLs.add(entityProfile.avatarURL);

			List<ViewSnapshot> path = ViewSnapshot.createFromViews(viewURLs, avatarView);
			PhotoBrowserLauncher.openPhotoBrowser(getActivity(), path, 0);
			break;
		case R.id.rl_background:
			pendingImageType = 1;
			PhotoPicker.showPickDialog(this, "修改背景", false);
			break;
		case R.id.img_background:
			ArrayList<String> bgViewURLs = new ArrayList<String>();
			bgViewURLs.add(entityProfile.bgURL);

			List<ViewSnapshot> imgBg = ViewSnapshot.createFromViews(bgViewURLs,
					backgroundView);
			PhotoBrowserLauncher.openPhotoBrowser(getActivity(), imgBg, 0);
			break;
		case R.id.rl_ename:
			bundle.putParcelable("entity_simple_profile", simpleProfile);
			bundle.putString("title", "Ta的名字");
			bundle.putString("edit_def_text", entityProfile.name);
			// Type 2 here and type 3 in the mood branch tell UserFieldEditFragment which field to
			// edit. handleMessage2 applies the resulting ENTITY_UPDATE_NAME and ENTITY_UPDATE_MOOD
			// messages to this screen.
			bundle.putInt("type", 2);
			ActivityLauncher.open(getActivity(), UserFieldEditFragment.class.getName(), bundle);
			break;
		case R.id.rl_entity_mood:
			bundle.putParcelable("entity_simple_profile", simpleProfile);
			bundle.putString("title", "一句话介绍Ta");
			bundle.putString("edit_def_text", entityProfile.mood);
			bundle.putInt("type", 3);
			ActivityLauncher.open(getActivity(), UserFieldEditFragment.class.getName(), bundle);
			break;
		case R.id.rl_entity_location:
			// The current coordinates are added only when the entity has a location. Otherwise the
			// picker receives just eid and update_coords.
			bundle.putBoolean("update_coords", true);
			bundle.putLong("eid", entityProfile.eid);
			Location location = entityProfile.location;
			if (location != null) {
				bundle.putInt("coordinate_type",location.coordinateType);
				bundle.putDouble("latitude", location.latitude);
				bundle.putDouble("longitude", location.longitude);
			}
			ActivityLauncher.open(getActivity(), LocationPickerFragment.class.getName(), bundle);
			break;
		case R.id.rl_remove:
			// The confirm button's RemoveEntityListener sends the delete request. Cancel has no
			// listener and only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(String.format(getString(R.string.alert_title_remove_entity),
					simpleProfile.name));
			builder.setMessage(getString(R.string.alert_msg_remove_entity));
			builder.setPositiveButton(getString(R.string.label_confirm),
					new RemoveEntityListener(this));
			builder.setNegativeButton(getString(R.string.label_cancel), null);
			builder.create().show();
			break;
		default:
			// Ids not handled here go to BaseFragment's click handling.
			super.onClick(view);
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		// The dialog is dismissed for every result, because the avatar and background uploads show
		// the loading dialog right after sending their request.
		getBaseActivity().getPopupDialog().dismiss();
		StateCode stateCode = data.getParcelable(ResponseKeys.retCode);
		// When isSystemError() returns true, each request type's follow-up runs below: broadcasts,
		// cache eviction and field updates. Otherwise the else branch toasts, resets the open box
		// or calls handleServiceError.
		if (stateCode.isSystemError()) {
			switch (request.getRequestType()) {
			// entity removed
			case 14014:
				Bundle delMsg = new Bundle();
				delMsg.putLong("eid", entityProfile.eid);
				MessagePump.getInstance().post(MessageType.ENTITY_DEL_SUCCESS, delMsg);
				ToastUtils.show(getActivity(),
						String.format(getString(R.string.tips_remove_entity_success), entityProfile.name));
				// finish() closes the hosting activity, so this screen receives no further updates
				// after the broadcast and toast.
				getActivity().finish();
				break;
			// avatar updated: drop every cached size of the old image
			case 14015:
				// Memory-cache entries are evicted for the old avatarURL in all five size variants
				// and for the bare URL. This eviction must come before the overwrite below, which
				// discards the old URL.
				MemoryCacheUtils.removeFromCache(
						ImageType.ORIG.withImageType(entityProfile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.THUMBNAILS.withImageType(entityProfile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.MIDDLE.withImageType(entityProfile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.NORMAL.withImageType(entityProfile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.LARGE.withImageType(entityProfile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(entityProfile.avatarURL, ImageLoader.getInstance().getMemoryCache());
				// The "eavatar" value from the response becomes the new URL. AvatarUpdateTask
				// reads the field when it runs 500 ms later, so it loads and broadcasts this new
				// value.
				entityProfile.avatarURL = data.getString("eavatar");
				ThreadHelper.postDelayed(500, new AvatarUpdateTask(this));
				break;
			// background updated: drop every cached size of the old image
			case 14016:
				// This mirrors the avatar case: evict every cached variant of the old bgURL before
				// it is replaced by the response's "bg" value.
				MemoryCacheUtils.removeFromCache(
						ImageType.ORIG.withImageType(entityProfile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.THUMBNAILS.withImageType(entityProfile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.MIDDLE.withImageType(entityProfile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.NORMAL.withImageType(entityProfile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(
						ImageType.LARGE.withImageType(entityProfile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(entityProfile.bgURL, ImageLoader.getInstance().getMemoryCache());
				entityProfile.bgURL = data.getString("bg");
				ThreadHelper.postDelayed(500, new BackgroundUpdateTask(this));
				break;
			// location switch changed
			case 14019:
				ToastUtils.show(getActivity(),"设置成功");
				// The pending value is committed only at this point. If the switch changed again
				// before this result arrived, this copies the newer value.
				entityProfile.locatable = pendingLocatable;
				Bundle b = new Bundle();
				b.putLong("eid", entityProfile.eid);
				b.putBoolean("entity_locatable", pendingLocatable);
				MessagePump.getInstance().post(MessageType.LOCATABLE_UPDATE_SUCCESS, b);
				getApiClient().removeCache(14002);
				break;
			// entity made public
			case 14032: {
				ToastUtils.show(getActivity(),"设置成功");
				// openable becomes true, and the box stays checked and unclickable, as
				// OpenConfirmListener left it.
				entityProfile.openable = true;
				getApiClient().removeCache(14002);
				Bundle msg = new Bundle();
				msg.putLong("eid", entityProfile.eid);
				MessagePump.getInstance().post(MessageType.OPENABLE_UPDATE_SUCCESS, msg);
				getApiClient().removeCache(14049);
				break;
			}
			default:
				break;
			}
		} else {
			switch (request.getRequestType()) {
			// A failed avatar or background upload only shows a toast. entityProfile and the image
			// cache stay unchanged.
			case 14015:
			case 14016:
				ToastUtils.show(getActivity(), getString(R.string.update_failed));
				break;
			case 14032:
				// Unchecking fires OpenChangeListener with false, which it ignores, so the
				// confirmation dialog does not reopen.
				openCheckBox.setChecked(false);
				openCheckBox.setEnabled(true);
				handleServiceError(request, data);
				break;
			default:
				handleServiceError(request, data);
				break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int errorCode, int processFlag) {
		// Requests that end in an error come here instead of onRequestFinished. The loading dialog
		// is closed after the error is shown.
		showRequestError(request, data, errorCode, processFlag);
		getBaseActivity().getPopupDialog().dismiss();
	}

	@Override
	public void handleMessage2(Message2 msg, Bundle data) {
		// Each message updates entityProfile where it holds that field, then rewrites the matching
		// text view, found again in contentView.
		switch (msg.type) {
		case ENTITY_UPDATE_NAME:
			entityProfile.name = data.getString("entity_name");
			TextView eNameTv = (TextView) contentView.findViewById(R.id.tv_img_ename);
			eNameTv.setText(data.getString("entity_name"));
			break;
		case ENTITY_UPDATE_MOOD:
			entityProfile.mood = data.getString("entity_mood");
			TextView eMoodTv = (TextView) contentView.findViewById(R.id.tv_mood);
			eMoodTv.setText(data.getString("entity_mood"));
			break;
		case LOCATION_UPDATE_SUCCESS:
			Location location = data.getParcelable("location");
			if (location != null) {
				TextView eLocationTV = (TextView) contentView
						.findViewById(R.id.tv_img_entity_location);
				eLocationTV.setText(location.address);
				CheckBox locationCheckBox = (CheckBox)contentView.findViewById(R.id.cb_location);
				// If the box was unchecked, this setChecked fires LocatableChangeListener, which
				// sends a location-switch request with true.
				locationCheckBox.setChecked(true);
			}
			getApiClient().removeCache(14002);
			break;
		default:
			break;
		}
	}

}
