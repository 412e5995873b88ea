/*
 * Shows and edits the signed-in user's profile. The first onCreateView sends a basic-info request,
 * and the reply in onRequestFinished fills profile and the text views and sets profileLoaded,
 * which onClick requires before acting on any click. Taps open the photo browser, a photo picker
 * or an edit screen. Picked photos come back through onActivityResult and are uploaded, while text
 * edits made on other screens return as messages to handleMessage2. After an image upload
 * succeeds, cached copies are cleared and AvatarUpdateRunnable or BackgroundUpdateRunnable reloads
 * the image.
 */
package com.zendarel.ta.biz.account2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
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
import com.zendarel.ta.lib.util.ShareManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.user.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;

public class UserProfileFragment extends BaseFragment implements
		View.OnClickListener, MessageHandler, RequestManager.RequestListener {

	/**
	 * Package-private, like backgroundView and profile, so the two update runnables can read them.
	 */
	ImageView avatarView;
	ImageView backgroundView;

	// 0: avatar, 1: background
	private static int pendingImageType = -1;

	private Bitmap pendingBitmap;

	/**
	 * Stays false until the profile load succeeds, and until then onClick ignores every click,
	 * since most of its branches read profile.
	 */
	private boolean profileLoaded = false;
	
	/**
	 * Null until the load branch of onRequestFinished sets it; handleMessage2 and the upload
	 * branches dereference it, so they rely on that load having finished.
	 */
	UserProfile profile;

	/**
	 * Registers for the four edit-success messages handleMessage2 applies; onDestroy drops them
	 * all.
	 */
	@Override
	public void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);
		MessagePump.getInstance().addListener(MessageType.USER_UPDATE_NICKNAME_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.USER_UPDATE_MOOD_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.USER_UPDATE_GENDER_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.USER_UPDATE_AGE_SUCCESS, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.fragment_user_profile_layout, container, false);

			avatarView = (ImageView) contentView
					.findViewById(R.id.img_uavatar);
			avatarView.setOnClickListener(this);
			backgroundView = (ImageView) contentView
					.findViewById(R.id.img_background);
			backgroundView.setOnClickListener(this);
			
		
			contentView.findViewById(R.id.rl_avatar).setOnClickListener(this);
			contentView.findViewById(R.id.rl_bg).setOnClickListener(this);
			contentView.findViewById(R.id.rl_nickname).setOnClickListener(this);
			contentView.findViewById(R.id.rl_mood).setOnClickListener(this);
			contentView.findViewById(R.id.rl_gender).setOnClickListener(this);
			contentView.findViewById(R.id.rl_year).setOnClickListener(this);
			// Sent only when the view is first inflated, with the session uid as both the caller
			// and the target.
			Session session = SessionManager.getInstance().getSession();
			getApiClient().execute(ApiRequests.getBasicInfo(session.sessionId, session.uid, session.uid), this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(this.getString(R.string.title_my_profile));
		// The header right button becomes the share action handled by the btn_right case in
		// onClick.
		rightButton.setText(this.getString(R.string.label_share_my_card));
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		// Listeners go before super.onDestroy(), so no edit message reaches this fragment after
		// that call.
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		setTitle2("我的资料");

		Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);

		// When this returns null, nothing is uploaded and pendingImageType is left unchanged.
		Bitmap bmResult = PhotoPicker.getPickedBitmap(this, data, requestCode,
				resultCode);
		if (bmResult != null) {
			pendingBitmap = bmResult;
			Session session = SessionManager.getInstance().getSession();
			// Type 0 uploads avatar.jpg and type 1 uploads bg.jpg, both as JPEG bytes; -1 or any
			// other value sends nothing.
			switch (pendingImageType) {
			case 0:
				// This dialog is dismissed in onRequestFinished or in onRequestError.
				getBaseActivity().getPopupDialog().show();
				getApiClient().execute(
						ApiRequests.updateAvatar(session.sessionId, session.uid,
								new Attachment("avatar.jpg", BitmapUtils
										.compressToJpegBytes(bmResult))), this);
				break;
			case 1:
				getBaseActivity().getPopupDialog().show();
				getApiClient().execute(
						ApiRequests.updateBg(session.sessionId, session.uid,
								new Attachment("bg.jpg", BitmapUtils
										.compressToJpegBytes(bmResult))), this);
				break;
			}
			// Reset after each picked bitmap so a later result cannot repeat the upload for the
			// old target.
			pendingImageType = -1;
		}
	}

	@Override
	public void onClick(View v) {
		if (profileLoaded) {
			Bundle bundle = new Bundle();

			switch (v.getId()) {
			
			case R.id.img_uavatar:
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(profile.avatarURL);
				// Opens the browser on the single avatar URL, with a snapshot of avatarView and
				// start index 0.
				PhotoBrowserLauncher.openPhotoBrowser(getActivity(), ViewSnapshot.createFromViews(paths, avatarView), 0);
				break;
			case R.id.btn_right:
				ShareManager.trackInviteFriend();
				break;
			case R.id.img_background:
				ArrayList<String> pathes1 = new ArrayList<String>();
				pathes1.add(profile.bgURL);
				PhotoBrowserLauncher.openPhotoBrowser(getActivity(), ViewSnapshot.createFromViews(pathes1, backgroundView), 0);
				break;
			case R.id.rl_avatar:
				// Set before the picker opens so onActivityResult knows which upload to send.
				pendingImageType = 0;
				PhotoPicker.showPickDialog(this, "修改头像", true);
				break;
			case R.id.rl_bg:
				pendingImageType = 1;
				PhotoPicker.showPickDialog(this, "修改背景", false);
				break;
			case R.id.rl_nickname:
				bundle.putString("title", "修改昵称");
				bundle.putString("edit_def_text", profile.name);
				// Nickname and gender both send type 0 and are told apart by the screen class,
				// while mood sends 1.
				bundle.putInt("type", 0);
				ActivityLauncher.open(getActivity(),
						UserFieldEditFragment.class.getName(), bundle);
				break;
			case R.id.rl_mood:
				bundle.putString("title", "修改心情");
				bundle.putString("edit_def_text", profile.mood);
				bundle.putInt("type", 1);
				ActivityLauncher.open(getActivity(),
						UserFieldEditFragment.class.getName(), bundle);
				break;
			case R.id.rl_gender:
				bundle.putString("title", "修改性别");
				bundle.putInt("def_option", profile.gender);
				bundle.putInt("type", 0);
				ActivityLauncher.open(getActivity(),
						UserEditOptionFragment.class.getName(), bundle);
				break;
			case R.id.rl_year:
				// Passes the raw stored value, the same one formatAge turns into a label.
				bundle.putInt("birth_age", profile.age);

				ActivityLauncher.open(getActivity(),
						BirthAgeFragment.class.getName(), bundle);
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle responseData) {
		// Dismissed on every reply, which closes the dialog shown in onActivityResult for both
		// uploads.
		getBaseActivity().getPopupDialog().dismiss();
		StateCode sc = responseData.getParcelable(ResponseKeys.retCode);
		// A true isSystemError() is the success path here, and the load branch and the two image
		// branches are chosen by request type.
		if (sc.isSystemError()) {
			switch (request.getRequestType()) {
			case 11001:
				profile = responseData
						.getParcelable("user_profile");
				ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(profile.avatarURL), avatarView,
					ImageOptions.getFadeOptions());
				ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(profile.bgURL), backgroundView,
					ImageOptions.getListOptions());

				((TextView) contentView.findViewById(R.id.tv_uname))
						.setText(profile.name);
				((TextView) contentView.findViewById(R.id.tv_img_mood))
						.setText(profile.mood);
				String gender;
				// Codes 1 and 2 get their own labels; 0, negative numbers and any other value get
				// the default label.
				switch (profile.gender) {
				default:
					gender = "未设置";
					break;
				case 1:
					gender = "男";
					break;
				case 2:
					gender = "女";
					break;
				}
				((TextView) contentView.findViewById(R.id.tv_img_gender))
						.setText(gender);

				((TextView) contentView.findViewById(R.id.tv_img_year))
						.setText(formatAge(profile.age));
				
				profileLoaded = true;
				break;
			case 11006:
				// Every size variant and the bare URL are dropped from the memory cache, so the
				// reload cannot show the old picture stored under the same URL.
				MemoryCacheUtils.removeFromCache(ImageType.ORIG.withImageType(profile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.THUMBNAILS.withImageType(profile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.MIDDLE.withImageType(profile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.NORMAL.withImageType(profile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.LARGE.withImageType(profile.avatarURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(profile.avatarURL, ImageLoader.getInstance().getMemoryCache());
				// Drops the cached response for request type 11001, the load branch above, so the
				// next profile load does not reuse it.
				getApiClient().removeCache(11001);
				// The task reads profile.avatarURL when it runs, after the 500L delay passed to
				// ThreadHelper.postDelayed; profile itself is not refreshed here.
				ThreadHelper.postDelayed(500L, new AvatarUpdateRunnable(this));
				break;
			case 11007:
				// The same cache clearing as the avatar branch, applied to bgURL and followed by
				// the background reload task.
				MemoryCacheUtils.removeFromCache(ImageType.ORIG.withImageType(profile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.THUMBNAILS.withImageType(profile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.MIDDLE.withImageType(profile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.NORMAL.withImageType(profile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(ImageType.LARGE.withImageType(profile.bgURL), ImageLoader.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(profile.bgURL, ImageLoader.getInstance().getMemoryCache());
				getApiClient().removeCache(11001);
				ThreadHelper.postDelayed(500L, new BackgroundUpdateRunnable(this));
				break;
			default:
				break;
			}
		} else {
			if (!sc.isSystemError()) {
				switch (request.getRequestType()) {
				// A failed reply for request type 11006, the type whose success branch reloads the
				// avatar, shows a plain failure toast; all other failures, including the
				// background upload, go to the shared handler.
				case 11006:
					ToastUtils.show(getActivity(),
							getString(R.string.update_failed));
					break;
				default:
					handleServiceError(request, responseData);
					break;
				}
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle bundle,
			int retCode, int resultCode) {
		// Request errors show the shared message and close any upload dialog left open.
		showRequestError(request, bundle, retCode, resultCode);
		getBaseActivity().getPopupDialog().dismiss();
	}

	@Override
	public void handleMessage2(Message2 message, Bundle bundle) {
		// Each case updates both the text view and the matching profile field, so a later edit
		// screen opens with the new value as its default.
		switch (message.type) {
		case USER_UPDATE_NICKNAME_SUCCESS:
			String name = bundle.getString("user_name");
			((TextView) contentView.findViewById(R.id.tv_uname))
					.setText(name);
			// Needs profile set by the load; a message that arrives before then hits a null
			// profile.
			profile.name = name;
			break;
		case USER_UPDATE_MOOD_SUCCESS:
			String mood = bundle.getString("user_mood");
			((TextView) contentView.findViewById(R.id.tv_img_mood))
					.setText(mood);
			profile.mood = mood;
			break;
		case USER_UPDATE_GENDER_SUCCESS:
			int genderOption = bundle.getInt("user_gender");
			String gender;
			// Same mapping as the load branch: 1 and 2 have their own labels, and anything else
			// gets the default.
			switch (genderOption) {
			default:
				gender = "未设置";
				break;
			case 1:
				gender = "男";
				break;
			case 2:
				gender = "女";
				break;
			}
			((TextView) contentView.findViewById(R.id.tv_img_gender))
					.setText(gender);
			profile.gender = genderOption;
			break;
		case USER_UPDATE_AGE_SUCCESS:
			int age = bundle.getInt("user_age");
			String sAge = formatAge(age);
			((TextView) contentView.findViewById(R.id.tv_img_year))
					.setText(sAge);
			profile.age = age;
			break;
		default:
			break;
		}
	}

	/**
	 * Picks a label by range. For example, -300 gives the BC label with 300, 500 the hundreds
	 * label and 1500 the thousands label. 1987 gives 87 - 7 = 80 and so 80后, 2004 gives 4 - 4 = 0,
	 * printed as 00后, and a year after the current one gives the unknown label.
	 */
	private String formatAge(int age) {
		String sAge;
		if (age < 0) {
			sAge = String.format(
					getString(R.string.birth_age_custom_option_bc_label),
					-age);
		} else if (age < 1000) {
			sAge = String
					.format(getString(R.string.birth_age_custom_option_hundreds_label),
							age);
		} else if (age < 1950) {
			sAge = String
					.format(getString(R.string.birth_age_custom_option_thousands_label),
							age);
		} else if (age < 2010) {
			// decade label such as 80后
			sAge = String.format("%02d后", age % 100 - age % 10);
		} else if (age <= Calendar.getInstance().get(Calendar.YEAR)) {
			sAge = "00后";
		} else {
			sAge = getString(R.string.birth_age_custom_option_unknown_label);
		}
		return sAge;
	}
}
