/*
 * Second step of setting a password: the user enters the captcha already sent and a new password,
 * and both go to the server with the stored session's id and uid. A per-second countdown keeps the
 * resend link disabled until it runs out. CountdownHandler2 runs that countdown through the
 * package-visible countdownSeconds and retryButton fields. Resending restarts the countdown from
 * the server's timeout, and a successful change stops the ticks and pops the back stack.
 */
package com.zendarel.ta.biz.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.MessageDialog;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;

/**
 * 修改密码界面 .
 * 手机号设置或者修改密码分两步：<br/>
 * <ol>
 *     <li>向服务器请求发送验证码</li>
 *     <li>利用会话信息和验证码来设置或者修改密码</li>
 * </ol>
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    /**
     * Seconds left before a resend is allowed. It starts at 60 unless the arguments or a resend
     * reply give a positive timeout.
     */
    int countdownSeconds = 60;
    /** 倒计时控制*/
    private Handler countdownHandler = new CountdownHandler2(this);
    /** 验证码输入框*/
    private EditText captchaInput;
    /** 密码输入框*/
    private EditText passwordInput;
    /** 重发验证码按钮*/
    TextView retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A missing or non-positive "timeout" keeps the
        // default of 60, while a timeout of 90 gives a 90-second countdown.
        int timeout = getArguments().getInt("timeout");
        if (timeout > 0) {
            countdownSeconds = timeout;
        }
        // Queued in onCreate, before onCreateView sets retryButton; the handler only queues the
        // next tick while retryButton is non-null.
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler stops touching this fragment once it is destroyed.
        countdownHandler.removeMessages(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_set_password_layout, container, false);
            captchaInput = (EditText) contentView.findViewById(R.id.et_captcha);
            passwordInput = (EditText) contentView.findViewById(R.id.et_password);
            retryButton = (TextView) contentView.findViewById(R.id.tv_retry);
            retryButton.setOnClickListener(this);
            // Shows the starting count at once, since the first tick arrives a second later.
            retryButton.setText(String.format(getString(R.string.label_resend_captcha_after), String.valueOf(countdownSeconds)));

            contentView.findViewById(R.id.btn_next).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_modify_password));
    }

    @Override
    public void onClick(View v) {
        // Both requests need the stored session's sessionId and uid.
        Session mySession = SessionManager.getInstance().getSession();
        switch (v.getId()) {
        case R.id.btn_next:
            String password = passwordInput.getText().toString().trim();
            String captcha = captchaInput.getText().toString().trim();
            // The checks run in this order: empty captcha, empty password, then a password under 6
            // characters after trim. Only the first failure is shown.
            if (TextUtils.isEmpty(captcha)) {
                String message = getString(R.string.input_captcha_valid_empty_fail);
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
                // The outcome arrives in one of the request callbacks, which dismiss this popup.
                getApiClient().execute(ApiRequests.validateSendSettingPwdCaptcha(
                        mySession.sessionId, mySession.uid, password, captcha), ResetPasswordFragment.this);
                getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_validating)).show();
            }
            break;

        case R.id.tv_retry:
            // Asks the server for a new captcha. The countdown and the disabled state come back
            // through the 10012 handling in onRequestFinished.
            getApiClient().execute(ApiRequests.sendSettingPwdCaptcha(
                    mySession.sessionId, mySession.uid), ResetPasswordFragment.this);
            getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_sending)).show();
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle result) {
        getBaseActivity().getPopupDialog().dismiss();
        StateCode code = result.getParcelable(ResponseKeys.retCode);
        // When isSystemError() returns false, a 10013 reply first clears the captcha field, and
        // then handleServiceError reports the error.
        if (!code.isSystemError()) {
            switch (request.getRequestType()) {
                case 10013: //修改密码
                    captchaInput.setText("");
                    break;

                default:
                    break;
            }
            handleServiceError(request, result);
        } else {
            switch (request.getRequestType()) {
                case 10012: //验证码已发送，重新开始倒计时
                    captchaInput.setText("");
                    // A timeout of 0 or less, including a missing key, falls back to 60 seconds.
                    int timeout = result.getInt(ResponseKeys.timeout);
                    if (timeout > 0) {
                        countdownSeconds = timeout;
                    } else {
                        countdownSeconds = 60;
                    }
                    // The button stays disabled and grey until CountdownHandler2 reaches zero and
                    // restores the default colour and label.
                    retryButton.setEnabled(false);
                    retryButton.setTextColor(getResources().getColor(R.color.gray_text_color));
                    retryButton.setText(
                            String.format(getString(R.string.label_resend_captcha_after), String.valueOf(countdownSeconds)));
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    break;

                case 10013: //修改成功
                    // Stops the countdown before leaving, so no tick runs against a fragment that
                    // is being popped.
                    countdownHandler.removeMessages(0);
                    ToastUtils.show(getActivity(), R.string.edit_success);
                    getFragmentManager().popBackStack();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle result, int responseCode, int statusCode) {
        // Request errors only clear the popup and report the codes; the countdown is left running
        // as it is.
        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(request, result, responseCode, statusCode);
    }
}
