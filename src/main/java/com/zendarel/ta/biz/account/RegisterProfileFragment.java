/*
 * Collects nickname, gender and an optional avatar for a new account and creates it, either for a
 * mobile registration, with the password carried in the arguments, or for a third-party login
 * selected by registerType. The nickname must pass a server check before creation: a keyboard
 * close or the next button sends the check, nicknameChecked records a pass, and submitPending lets
 * a click made before the check replay itself once it succeeds. A successful creation stores the
 * uid, nickname and avatar URL in SessionManager, then sends a follow-up request whose reply posts
 * messages that open the main screen and refresh lists. All replies arrive in onRequestFinished or
 * onRequestError, dispatched by request type.
 */
package com.zendarel.ta.biz.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.SubActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.prefs.AppPreferences;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager.RequestListener;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegisterProfileFragment extends BaseFragment implements View.OnClickListener, RequestListener {
    private ImageView avatarView;
    private EditText nicknameEdit;
    private TextView nicknameTips;
    private RadioGroup genderGroup;
    private Button nextButton;
    private AnimationSet avatarAnimation;
    private RelativeLayout avatarLayout;
    private TextView policyView;
    private CheckBox policyCheck;

    private Bitmap avatarBitmap = null;

    /**
     * The third-party fields are read from the arguments and may be null when those keys are
     * absent; thirdOpenId is sent only for registerType 4.
     */
    private String thirdUserId;
    private String thirdOpenId;
    private String thirdUserToken;
    // 0 registers by mobile; other values come from a third-party account
    private int registerType = 0;
    private String thirdUserName;
    private String thirdUserAvatar;
    /**
     * True once the server accepted the current nickname; each new check resets it to false, and
     * creation proceeds only while it is true.
     */
    private boolean nicknameChecked = false;
    /**
     * Set when next is pressed before the nickname has passed, so a successful check can replay
     * the click; cleared on any check failure.
     */
    private boolean submitPending = false;

    private long resumeTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default, which means a mobile registration with
        // registerType 0.
        if (getArguments() != null) {
            registerType = getArguments().getInt("register_type");
            thirdUserId = getArguments().getString("register_third_user_id");
            thirdOpenId = getArguments().getString("register_third_open_id");
            thirdUserName = getArguments().getString("register_third_user_name");
            thirdUserAvatar = getArguments().getString("register_third_user_avatar");
            thirdUserToken = getArguments().getString("register_thrid_user_token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_register3_layout, container, false);
            contentView.findViewById(R.id.btn_next).setOnClickListener(this);
            avatarView = (ImageView) contentView.findViewById(R.id.img_uavatar);
            avatarView.setOnClickListener(this);
            nicknameEdit = (EditText) contentView.findViewById(R.id.et_nickname);
            nicknameTips = (TextView) contentView.findViewById(R.id.tv_nickname_tips);
            genderGroup = (RadioGroup) contentView.findViewById(R.id.rg_gender);
            nextButton = (Button) contentView.findViewById(R.id.btn_next);
            avatarLayout = (RelativeLayout) contentView.findViewById(R.id.rl_uavatar);

            policyView = (TextView) contentView.findViewById(R.id.tv_policy);
            policyView.setMovementMethod(LinkMovementMethod.getInstance());
            policyCheck = (CheckBox) contentView.findViewById(R.id.cb_policy);
            contentView.findViewById(R.id.mask_view).setOnClickListener(this);

            // Runs only when the view is first built, so a prefilled third-party nickname is
            // checked before the user can submit.
            checkNickname();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getResources().getString(R.string.title_rigister));
        hideLeftButton();

        // The pulse replays each time the view is created, even when contentView is reused.
        startAvatarAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resize mode lets the layout shrink above the keyboard; onDestroy switches the window
        // back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onStart() {
        super.onStart();
        resumeTime = System.currentTimeMillis();

        // Set while this page is shown and cleared only after the follow-up request succeeds, just
        // before the host may finish.
        getBaseActivity().exitRequested = true;
    }

    // Reports how long the profile page was shown, in seconds.
    @Override
    public void onStop() {
        int duration = (int) (System.currentTimeMillis() - resumeTime) / 1000;
        MobclickAgent.onEventValue(getActivity(), registerType == 0
                                        ? "register_mobile_input_user_info"
                                        : "register_third_party_input_user_info",
                        null,
                        duration
        );
        super.onStop();
    }

    // Prefills the third-party nickname (and checks it) and shows the third-party avatar.
    private void checkNickname() {

        // A blank third-party name leaves the field empty and the button enabled, so the check
        // waits until the keyboard is closed on a typed name.
        if (!FileUtils.isBlank(thirdUserName)) {
            // The button stays disabled until the check reply re-enables it, on either success or
            // failure.
            nextButton.setEnabled(false);
            nicknameChecked = false;
            submitPending = false;

            nicknameEdit.setText(thirdUserName);

            getBaseActivity().getPopupDialog().setMessage(getString(R.string.check_nickname)).show();

            Session session = SessionManager.getInstance().getSession();
            // Sends the trimmed field text, which at this point is the third-party name.
            getApiClient().execute(ApiRequests.prepareUserNickname(session.sessionId, nicknameEdit.getText().toString().trim()), this);
        }
        if (!TextUtils.isEmpty(thirdUserAvatar)) {
            // The URL stays in thirdUserAvatar so it can be downloaded and uploaded at submit
            // time, unless a picked photo clears it.
            ImageLoader.getInstance().displayImage(thirdUserAvatar, avatarView, ImageOptions.getDefaultOptions());
        }
    }

    private void startAvatarAnimation() {
        // Passing true makes the three steps share one interpolator.
        avatarAnimation = new AnimationSet(true);

        ScaleAnimation anim1 = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(300);

        ScaleAnimation anim2 = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setStartOffset(300);
        anim2.setDuration(300);

        // The three 300 ms steps start at offsets 0, 300 and 600 ms, so they play back to back for
        // 900 ms in all, each scaling about the view's centre.
        ScaleAnimation anim3 = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim3.setStartOffset(600);
        anim3.setDuration(300);

        avatarAnimation.addAnimation(anim1);
        avatarAnimation.addAnimation(anim2);
        avatarAnimation.addAnimation(anim3);
        avatarAnimation.setFillBefore(false);
        // fillAfter keeps the finished transform on the avatar instead of snapping back.
        avatarAnimation.setFillAfter(true);

        avatarView.startAnimation(avatarAnimation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);

        Bitmap pickedBitmap = PhotoPicker.getPickedBitmap(this, data, requestCode, resultCode);

        // The previous pick is recycled before replacing it to release its memory. If the new pick
        // yields null, the previous pick stays.
        if (pickedBitmap != null && avatarBitmap != null && !avatarBitmap.isRecycled()) {
            BitmapUtils.recycleBitmap(avatarBitmap);
            avatarBitmap = null;
        }

        if (pickedBitmap != null) {
            avatarBitmap = pickedBitmap;
            // Clearing the third-party URL leaves the picked bitmap as the only avatar source at
            // submit time.
            thirdUserAvatar = "";
            // The fade displayer is called directly on the in-memory bitmap instead of loading
            // through ImageLoader.
            ImageOptions.getFadeOptions().getDisplayer().display(avatarBitmap, new ImageViewAware(avatarView), LoadedFrom.NETWORK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_uavatar:
                PhotoPicker.showPickDialog(this, "设置头像", true);
                break;
            case R.id.btn_next:
                // The policy box is checked first; while it is unchecked, nothing else, not even
                // the nickname, is examined.
                if (!policyCheck.isChecked()) {
                    getBaseActivity().getPickerDialog().setMessage(getString(R.string.policy_warning)).showWithDefaultDelay();
                    break;
                }

                final Session session = SessionManager.getInstance().getSession();
                final Bundle argument = getArguments();
                String nickname = nicknameEdit.getText().toString().trim();
                // Only the mobile branch sends the password carried over from the captcha step;
                // the third-party requests do not use it.
                String password = argument.getString("password");

                if (TextUtils.isEmpty(nickname)) {
                    nicknameTips.setText(getString(R.string.input_nickname_valid_empty_fail));
                    nicknameTips.setVisibility(View.VISIBLE);
                } else if (!nicknameChecked) {
                    // Check the nickname first; the button is clicked again once it passes.
                    submitPending = true;
                    // Calling onKeyboardHidden directly sends the nickname check; the nickname is
                    // non-empty here, so the request always goes out.
                    onKeyboardHidden();
                } else {
                    nicknameTips.setText(null);
                    nicknameTips.setVisibility(View.GONE);

                    // Any selection other than the male button, including no selection, sends 2.
                    final int gender = genderGroup.getCheckedRadioButtonId() == R.id.rb_male
                                    ? 1
                                    : 2;

                    byte[] avatarData = null;

                    // A picked photo wins over the third-party avatar; with neither, avatarData
                    // stays null and no attachment is sent.
                    if (avatarBitmap != null) {
                        avatarData = BitmapUtils.compressToJpegBytes(avatarBitmap);
                    } else if (!TextUtils.isEmpty(thirdUserAvatar)) {
                        // Loaded synchronously so the bytes exist before the request is built; a
                        // failed load leaves avatarData null and the account is created without an
                        // avatar.
                        Bitmap customAvatarBmp = ImageLoader.getInstance().loadImageSync(thirdUserAvatar);
                        if (customAvatarBmp != null) {
                            avatarData = BitmapUtils.compressToJpegBytes(customAvatarBmp);
                        }
                    }

                    getBaseActivity().getPopupDialog().setMessage(getString(R.string.register_loading)).show();
                    // registerType chooses the endpoint: 1 QQ, 2 Weibo, 3 Douban, 4 Weixin with
                    // the extra open id, and any other value the mobile account with its password.
                    switch (registerType) {
                        case 1:
                            getApiClient().execute(ApiRequests.createUserByQq(session.sessionId, thirdUserId, thirdUserToken, nickname, gender, avatarData != null? new Attachment("avatar.png", avatarData) : null), this);
                            break;
                        case 2:
                            getApiClient().execute(ApiRequests.createUserByWeibo(session.sessionId, thirdUserId, thirdUserToken, nickname, gender, avatarData != null? new Attachment("avatar.png", avatarData) : null), this);
                            break;
                        case 3:
                            getApiClient().execute(ApiRequests.createUserByDouban(session.sessionId, thirdUserId, thirdUserToken, nickname, gender, avatarData != null? new Attachment("avatar.png", avatarData) : null), this);
                            break;
                        case 4:
                            getApiClient().execute(ApiRequests.createUserByWeixin(session.sessionId, thirdUserId, thirdOpenId, thirdUserToken, nickname, gender, avatarData != null? new Attachment("avatar.png", avatarData) : null), this);
                            break;
                        default:
                            getApiClient().execute(ApiRequests.createUserByMobile(session.sessionId, session.accountId, password, nickname, gender, avatarData != null? new Attachment("avatar.png", avatarData) : null), this);
                            break;
                    }
                }
                break;
            case R.id.mask_view:
                DeviceUtils.hideSoftInput(getActivity(), nicknameEdit);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Stores the entered nickname and the avatar URL from the reply, marks the app logged in, then
     * sends initUserWorld for the session's uid, so callers store the new uid first.
     */
    private void loadUserInfo(Bundle bundle) {
        Session session = SessionManager.getInstance().getSession();
        SessionManager.getInstance().setUname(nicknameEdit.getText().toString());
        SessionManager.getInstance().setUavatarUrl(bundle.getString("uavatar"));
        AppPreferences.setLoggedIn(getActivity(), true);

        getApiClient().execute(
                        ApiRequests.initUserWorld(session.sessionId, session.uid),
                        this
        );
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        // Capacity three leaves room for the third-party account name that some branches add.
        HashMap<String, String> params = new HashMap<>(3);

        getBaseActivity().getPopupDialog().dismiss();
        StateCode retCode = bundle.getParcelable(ResponseKeys.retCode);
        // A retCode that does not report isSystemError takes the failure path; the else branch
        // handles successful replies.
        if (!retCode.isSystemError()) {
            params.put("ret_code", String.valueOf(retCode.code));
            params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
            switch (request.getRequestType()) {
                case 10006:
                    MobclickAgent.onEvent(getActivity(), "register_mobile_nickname_fail", params);
                    // Clearing submitPending drops the click that was waiting on this check, and
                    // the button is enabled again for a new attempt.
                    submitPending = false;
                    nextButton.setEnabled(true);

                    // Codes 50030100 and 50030101 show the inline taken-nickname tip and return
                    // early, skipping handleServiceError; every other code falls through to it.
                    switch (retCode.code) {
                        case 50030100:
                        case 50030101:
                            nicknameTips.setText(getString(R.string.resp_error_user_prepare_nickname_exist_no_err_code));
                            nicknameTips.setVisibility(View.VISIBLE);
                            return;
                        default:
                            break;
                    }
                    break;
                case 10007:
                    MobclickAgent.onEvent(getActivity(), "register_mobile_fail", params);
                    break;
                case 14049:
                    // Even when this reply fails, the flow moves on as on success: the cached
                    // 11001 entry is removed and the main screen and list refresh are requested.
                    getApiClient().removeCache(11001);
                    MessagePump.getInstance().post(Message2.MessageType.START_MAIN_ACTIVITY, (Bundle) null);
                    MessagePump.getInstance().post(Message2.MessageType.ENTITY_LIST_SHOULD_REFRESH, (Bundle) null);
                    break;
                case 100018:
                    params.put("thrid_party_account", "weibo");
                    MobclickAgent.onEvent(getActivity(), "register_third_party_fail", params);
                    break;
                case 100019:
                    params.put("thrid_party_account", "qq");
                    MobclickAgent.onEvent(getActivity(), "register_third_party_fail", params);
                    break;
                case 100020:
                    params.put("thrid_party_account", "douban");
                    MobclickAgent.onEvent(getActivity(), "register_third_party_fail", params);
                    break;
                default:
                    break;
            }
            handleServiceError(request, bundle);
        } else {
            switch (request.getRequestType()) {
                case 10006:
                    // The check passed; a click held in submitPending is replayed through
                    // performClick, which now reaches the creation branch because nicknameChecked
                    // is true.
                    nextButton.setEnabled(true);
                    nicknameChecked = true;
                    if (submitPending) {
                        submitPending = false;
                        nextButton.performClick();
                    }
                    break;
                case 10007:

                    MobclickAgent.onEvent(getActivity(), "register_mobile_ok");

                    // The uid is stored before loadUserInfo reads the session for its follow-up
                    // request.
                    long uid = bundle.getLong("uid");
                    SessionManager.getInstance().setUid(uid);

                    DeviceUtils.hideSoftInput(getActivity(), nicknameEdit);
                    ToastUtils.show(getActivity(), getString(R.string.tips_create_user_success));
                    loadUserInfo(bundle);
                    break;
                case 14049:
                    // Undoes the flag set in onStart now that registration has completed.
                    getBaseActivity().exitRequested = false;
                    getApiClient().removeCache(11001);
                    MessagePump.getInstance().post(Message2.MessageType.START_MAIN_ACTIVITY, (Bundle) null);
                    MessagePump.getInstance().post(Message2.MessageType.ENTITY_LIST_SHOULD_REFRESH, (Bundle) null);

                    // Only a SubActivity host is finished; any other host stays open after the
                    // messages are posted.
                    if (getActivity() instanceof SubActivity) {
                        getActivity().finish();
                    }
                    break;
                case 100018:
                    // Each third-party success repeats the mobile steps and adds the provider name
                    // for analytics; 100032 is handled as the Weixin reply.
                    params.put("thrid_party_account", "weibo");
                    MobclickAgent.onEvent(getActivity(), "register_third_party_ok", params);

                    long weibo_uid = bundle.getLong("uid");
                    SessionManager.getInstance().setUid(weibo_uid);
                    DeviceUtils.hideSoftInput(getActivity(), nicknameEdit);
                    ToastUtils.show(getActivity(), getString(R.string.tips_create_user_success));
                    loadUserInfo(bundle);
                    break;
                case 100019:
                    params.put("thrid_party_account", "qq");
                    MobclickAgent.onEvent(getActivity(), "register_third_party_ok", params);

                    long qq_uid = bundle.getLong("uid");
                    SessionManager.getInstance().setUid(qq_uid);
                    DeviceUtils.hideSoftInput(getActivity(), nicknameEdit);
                    ToastUtils.show(getActivity(), getString(R.string.tips_create_user_success));
                    loadUserInfo(bundle);
                    break;
                case 100020:
                    params.put("thrid_party_account", "douban");
                    MobclickAgent.onEvent(getActivity(), "register_third_party_ok", params);

                    long douban_uid = bundle.getLong("uid");
                    SessionManager.getInstance().setUid(douban_uid);
                    DeviceUtils.hideSoftInput(getActivity(), nicknameEdit);
                    ToastUtils.show(getActivity(), getString(R.string.tips_create_user_success));
                    loadUserInfo(bundle);
                    break;
                case 100032:
                    params.put("thrid_party_account", "weixin");
                    MobclickAgent.onEvent(getActivity(), "register_third_party_ok", params);

                    long weixin_uid = bundle.getLong("uid");
                    SessionManager.getInstance().setUid(weixin_uid);
                    DeviceUtils.hideSoftInput(getActivity(), nicknameEdit);
                    ToastUtils.show(getActivity(), getString(R.string.tips_create_user_success));
                    loadUserInfo(bundle);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int statusCode, int responseCode) {
        HashMap<String, String> params = new HashMap<>(3);
        // A request error has no retCode, so the statusCode is reported as ret_code instead.
        params.put("ret_code", String.valueOf(statusCode));
        params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(request, bundle, statusCode, responseCode);
        switch (request.getRequestType()) {
            case 10006:
                MobclickAgent.onEvent(getActivity(), "register_mobile_nickname_fail", params);
                // Drops the pending click and re-enables the button so the user can try the
                // nickname check again.
                submitPending = false;
                nextButton.setEnabled(true);
                break;
            case 10007:
                MobclickAgent.onEvent(getActivity(), "register_mobile_fail", params);
                break;
            case 14049:
                getApiClient().removeCache(11001);
                MessagePump.getInstance().post(Message2.MessageType.START_MAIN_ACTIVITY, (Bundle) null);
                MessagePump.getInstance().post(Message2.MessageType.ENTITY_LIST_SHOULD_REFRESH, (Bundle) null);
                // As in the success path, a SubActivity host is closed, here even though this
                // request failed.
                if (getActivity() instanceof SubActivity) {
                    getActivity().finish();
                }
                break;
            case 100018:
                params.put("thrid_party_account", "weibo");
                MobclickAgent.onEvent(getActivity(), "register_third_party_fail", params);
                break;
            case 100019:
                params.put("thrid_party_account", "qq");
                MobclickAgent.onEvent(getActivity(), "register_third_party_fail", params);
                break;
            case 100020:
                params.put("thrid_party_account", "douban");
                MobclickAgent.onEvent(getActivity(), "register_third_party_fail", params);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean shouldListenKeyboard() {
        // Returning true enables the onKeyboardShown and onKeyboardHidden callbacks below.
        return true;
    }

    // Shifts the content up so the avatar area scrolls out of the keyboard's way.
    @Override
    protected void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
        );
        // A negative top margin equal to the avatar block's top offset pulls the content up by
        // that much, e.g. a top of 180 px gives a margin of -180, so the avatar block starts at
        // the container's top edge.
        layoutParams.setMargins(0, -avatarLayout.getTop(), 0, 0);
        contentView.setLayoutParams(layoutParams);
    }

    // Checks the entered nickname and restores the content position.
    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();

        // An empty field sends no check and leaves nicknameChecked unchanged.
        if (!TextUtils.isEmpty(nicknameEdit.getText())) {
            // Every keyboard close re-checks the current text, so an edited nickname must pass
            // again before creation; the button stays disabled until the reply.
            nextButton.setEnabled(false);
            nicknameChecked = false;

            nicknameTips.setText(null);
            nicknameTips.setVisibility(View.GONE);

            getBaseActivity().getPopupDialog().setMessage(getString(R.string.check_nickname)).show();

            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.prepareUserNickname(session.sessionId, nicknameEdit.getText().toString().trim()), this);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Zero margins undo the shift applied in onKeyboardShown.
        layoutParams.setMargins(0, 0, 0, 0);
        contentView.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores pan mode on the activity's window, undoing the resize mode set in
        // onActivityCreated.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
