/*
 * Mobile sign-in and sign-up screen hosted by StartActivity, where one confirm button either
 * registers or logs in depending on registerMode. The saved logged-in flag sets that mode when the
 * view is first inflated, and the switch button flips it. Valid input goes through the API client
 * with this fragment as listener, and onRequestFinished routes the reply by request type. Type
 * 10001 saves the session and asks for the main screen, while 10003 saves the session and opens
 * RegisterCaptchaFragment with the typed password and the server timeout. Four social buttons hand
 * authorization to share helpers, and the keyboard callbacks shift the layout so the input area
 * stays visible.
 */
package com.zendarel.ta.biz.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.StartActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.prefs.AppPreferences;
import com.zendarel.ta.biz.widget.MessageDialog;
import com.zendarel.ta.biz.widget.share.DoubanShare;
import com.zendarel.ta.biz.widget.share.QQShare;
import com.zendarel.ta.biz.widget.share.SinaWeiboShare;
import com.zendarel.ta.biz.widget.share.WechatShare;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 登录或者注册界面
 * <h2>界面跳转</h2>
 *     <p>上级界面：StartActivity</p>
 *     <p>下级界面：
 *     FindPasswordFragment,
 *     RegisterCaptchaFragment
 *     </p>
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    /** 输入区，包括用户及手机输入等*/
    RelativeLayout inputLayout;
    /** 登录或者注册按钮*/
    private Button confirmButton;
    /** 切换登录或者注册*/
    private Button switchButton;
    /** 手机号码输入框*/
    private EditText mobileInput;
    /** 密码输入框*/
    private EditText passwordInput;
    /** 忘记密码按钮*/
    private TextView forgetButton;
    /** 注册模式*/
    private boolean registerMode = true;
    /** 开始进入注册或者登录的时间*/
    private long enterTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate so a wrong host fails at once; the social login cases in
        // onClick cast getActivity() to StartActivity and rely on this check.
        if(!(getActivity() instanceof StartActivity)) {
            throw new RuntimeException("The StartFragment must attach with StartActivity");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and wired only once. A recreated view reuses contentView, so
        // registerMode and the button labels keep their earlier state instead of being reset.
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_start_layout, null);
            inputLayout = (RelativeLayout) contentView.findViewById(R.id.rl_input);
            mobileInput = (EditText) contentView.findViewById(R.id.et_mobile);
            passwordInput = (EditText) contentView.findViewById(R.id.et_password);
            forgetButton = (TextView) contentView.findViewById(R.id.tv_forget);
            confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
            switchButton = (Button) contentView.findViewById(R.id.btn_switch);
            confirmButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            switchButton.setOnClickListener(this);
            forgetButton.setOnClickListener(this);

            contentView.findViewById(R.id.btn_wx_login).setOnClickListener(this);
            contentView.findViewById(R.id.btn_weibo_login).setOnClickListener(this);
            contentView.findViewById(R.id.btn_qq_login).setOnClickListener(this);
            contentView.findViewById(R.id.btn_douban_login).setOnClickListener(this);

            if (AppPreferences.isLoggedIn(getActivity())) { //当登录的情况下切换用户，自动转入登录
                registerMode = false;
                confirmButton.setText(getString(R.string.label_mobile_login));
                switchButton.setText(getString(R.string.label_register));
                forgetButton.setVisibility(View.VISIBLE);
            } else {
                // These are the same label and visibility pairs that the btn_switch case in
                // onClick sets, so the two places must change together.
                registerMode = true;
                confirmButton.setText(getString(R.string.label_mobile_register));
                switchButton.setText(getString(R.string.label_login));
                forgetButton.setVisibility(View.GONE);
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of the stay that onPause measures.
        enterTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        // Only time spent in register mode is reported. The long difference is cast to int before
        // the division, so 45,300 ms gives 45 seconds.
        if (registerMode) {
            MobclickAgent.onEventValue(getActivity(), "register_mobile_input_mobile_password", null,
                    (int) (System.currentTimeMillis() - enterTime) / 1000);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected boolean shouldListenKeyboard() {
        // Opts in to the base class keyboard callbacks below.
        return true;
    }

    @Override
    protected void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A negative top margin equal to the input area's offset slides the whole content up. If
        // inputLayout sits 400 px down, the margin is -400 and the fields land at the top, above
        // the keyboard.
        lp.setMargins(0, -inputLayout.getTop(), 0, 0);
        contentView.setLayoutParams(lp);
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Zero margins undo the shift made in onKeyboardShown.
        lp.setMargins(0, 0, 0, 0);
        contentView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            if(registerMode) { //注册
                String mobile = mobileInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // The mobile number must be exactly 11 characters, all digits. "1380013800" (10
                // digits) fails here, as does any 11-character value that holds a letter or a
                // space.
                if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile)) {
                    String message = getString(R.string.input_mobile_valid_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(message);
                    dialog.showWithDefaultDelay();
                } else if (TextUtils.isEmpty(password)) {
                    String message = getString(R.string.input_pwd_valid_empty_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(message);
                    dialog.showWithDefaultDelay();
                } else if (password.length() < 6) {
                    String message = getString(R.string.input_pwd_valid_len_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(message);
                    dialog.showWithDefaultDelay();
                } else if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile)) {
                    String message = getString(R.string.input_mobile_valid_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(message);
                    dialog.showWithDefaultDelay();
                } else {
                    // Only the mobile number is sent. The password stays in passwordInput until
                    // the 10003 reply copies it into the arguments for the captcha screen.
                    getApiClient().execute(ApiRequests.registerByMobile(mobile), this);
                    // The popup stays up until onRequestFinished or onRequestError dismisses it.
                    getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_sending)).show();
                }
            } else { //登录
                String mobile = mobileInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Login applies the same mobile and password rules as registration, in the same
                // order, and shows only the first failure.
                if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile)) {
                    String message = getString(R.string.input_mobile_valid_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(message);
                    dialog.showWithDefaultDelay();
                } else if (TextUtils.isEmpty(password)) {
                    String message = getString(R.string.input_pwd_valid_empty_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(message);
                    dialog.showWithDefaultDelay();
                } else if (password.length() < 6) {
                    String message = getString(R.string.input_pwd_valid_len_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(message);
                    dialog.showWithDefaultDelay();
                } else {
                    // onRequestFinished gets the response. Request 10001 stores the session and
                    // opens the main screen.
                    getApiClient().execute(ApiRequests.loginByMobile(
                            mobile, password), LoginFragment.this);
                    getBaseActivity().getPopupDialog().setMessage(
                            getString(R.string.login_loading)).show();
                }
            }
            break;

        case R.id.tv_forget:
            // Opens the password recovery screen through ActivityLauncher with no arguments.
            ActivityLauncher.open(getActivity(), FindPasswordFragment.class.getName(), null);
            break;

        case R.id.btn_switch:
            // Flipping the mode only swaps the labels and the forget link; whatever the user typed
            // in the fields is kept.
            registerMode = !registerMode;
            if(registerMode) {
                confirmButton.setText(getString(R.string.label_mobile_register));
                switchButton.setText(getString(R.string.label_login));
                forgetButton.setVisibility(View.GONE);
            } else {
                confirmButton.setText(getString(R.string.label_mobile_login));
                switchButton.setText(getString(R.string.label_register));
                forgetButton.setVisibility(View.VISIBLE);
            }
            // Asks DeviceUtils to bring up the keyboard for the mobile field after a delay.
            DeviceUtils.showKeyboardDelayed(mobileInput);
            break;

        case R.id.btn_wx_login:
            // This cast, like the three below it, holds because onCreate rejects any host other
            // than StartActivity.
            WechatShare.authorize((com.zendarel.ta.biz.activity.StartActivity) getActivity());
            break;

        case R.id.btn_qq_login:
            QQShare.authorize((com.zendarel.ta.biz.activity.StartActivity) getActivity());
            break;

        case R.id.btn_weibo_login:
            SinaWeiboShare.authorize((com.zendarel.ta.biz.activity.StartActivity) getActivity());
            break;

        case R.id.btn_douban_login:
            DoubanShare.authorize((com.zendarel.ta.biz.activity.StartActivity) getActivity());
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle result) {
        // Every reply first clears the loading popup that onClick showed.
        getBaseActivity().getPopupDialog().dismiss();
        StateCode code = result.getParcelable(ResponseKeys.retCode);
        // When isSystemError() returns false, the reply goes to handleServiceError. Only otherwise
        // is it acted on by request type.
        if (!code.isSystemError()) {
            HashMap<String, String> eventMap = new HashMap<String, String>(2);
            eventMap.put("ret_code", String.valueOf(code.code));
            eventMap.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
            handleServiceError(request, result);
        } else {
            switch (request.getRequestType()) {
                case 10001: //登录成功:进入应用
                    // The session is stored before AppPreferences marks the user as logged in and
                    // before MessagePump is asked to start the main activity.
                    Session session = result.getParcelable(ResponseKeys.session);
                    SessionManager.getInstance().saveSession(session);
                    AppPreferences.setLoggedIn(getActivity(), true);
                    // Both inputs are passed so the soft keyboard is hidden for either field.
                    DeviceUtils.hideSoftInput(getActivity(), passwordInput);
                    DeviceUtils.hideSoftInput(getActivity(), mobileInput);
                    MessagePump.getInstance().post(
                            Message2.MessageType.START_MAIN_ACTIVITY, (Bundle) null);
                    break;

                case 10003: //注册，进入验证界面
                    Session session1 = result.getParcelable(ResponseKeys.session);
                    // The timeout from the reply travels with the trimmed password to
                    // RegisterCaptchaFragment under the keys "timeout" and "password". If the
                    // reply has no timeout, getInt returns 0.
                    int timeout = result.getInt(ResponseKeys.timeout);
                    SessionManager.getInstance().saveSession(session1);
                    Bundle args = new Bundle();
                    args.putString("password", passwordInput.getText().toString().trim());
                    args.putInt("timeout", timeout);
                    ActivityLauncher.open(getActivity(), RegisterCaptchaFragment.class.getName(), args);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle result, int responseCode, int statusCode) {
        // Failures also clear the popup, and then showRequestError reports the codes.
        getBaseActivity().getPopupDialog().dismiss();
        HashMap<String, String> eventMap = new HashMap<String, String>(2);
        eventMap.put("ret_code", String.valueOf(responseCode));
        eventMap.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
        request.getRequestType();
        showRequestError(request, result, responseCode, statusCode);
    }
}
