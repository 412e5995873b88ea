/*
 * Second registration step: the user types the captcha sent for the session's account and submits
 * it, while a countdown keeps the resend link disabled. CountdownHandler reads and writes
 * countdownSeconds and retryView directly, ticking once a second from onCreate and again after
 * each successful resend. A successful validation stops the countdown and opens
 * RegisterProfileFragment with the same arguments. Failed validations clear the field and are
 * reported to analytics.
 */
package com.zendarel.ta.biz.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.MessageDialog;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager.RequestListener;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegisterCaptchaFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, RequestListener {
    private EditText captchaEdit;
    /**
     * Package-private, like countdownSeconds, so CountdownHandler can update the label and the
     * remaining seconds directly.
     */
    TextView retryView;
    int countdownSeconds = 60;
    private long lastResumeTime = 0;

    /**
     * One handler per fragment; every tick uses message what 0, which onDestroy and a successful
     * validation remove.
     */
    private Handler countdownHandler = new CountdownHandler(this);

    // Takes the countdown length from the arguments and starts the resend countdown.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or non-positive "timeout" argument keeps the 60-second default.
        int timeout = getArguments().getInt("timeout");
        if (timeout > 0) {
            countdownSeconds = timeout;
        }

        // The first tick fires after one second, so the label built in onCreateView first shows
        // the full count, e.g. 60, then 59.
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built once per fragment; a kept contentView is reused
        // with its state when the view is recreated.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_register2_layout, container, false);
            captchaEdit = (EditText) contentView.findViewById(R.id.et_captcha);
            captchaEdit.setOnEditorActionListener(this);
            retryView = (TextView) contentView.findViewById(R.id.tv_retry);
            retryView.setOnClickListener(this);
            retryView.setText(String.format(getString(R.string.label_resend_captcha_after), String.valueOf(countdownSeconds)));
            contentView.findViewById(R.id.btn_next).setOnClickListener(this);

            // The link stays disabled until the handler reaches zero and enables it.
            retryView.setEnabled(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler stops touching this fragment after destruction.
        countdownHandler.removeMessages(0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_verify_captcha));

        DeviceUtils.showKeyboardDelayed(captchaEdit);
    }

    @Override
    public void onStart() {
        super.onStart();
        lastResumeTime = System.currentTimeMillis();
    }

    // Reports how long the captcha page was shown, in seconds.
    @Override
    public void onStop() {
        // The cast applies to the millisecond difference before dividing, so integer division
        // truncates, e.g. 12,750 ms is reported as 12 seconds.
        int duration = (int) (System.currentTimeMillis() - lastResumeTime) / 1000;
        MobclickAgent.onEventValue(getActivity(), "register_mobile_input_captcha", null, duration);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                verifyCaptcha();
                break;
            case R.id.tv_retry:
                Session session = SessionManager.getInstance().getSession();
                // Resends the captcha for the session's account; the branch for request type 10004
                // below restarts the countdown after a successful reply.
                getApiClient().execute(ApiRequests.sendRegisterCaptcha(session.sessionId, session.accountId), this);
                getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_sending)).show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void verifyCaptcha() {
        String captcha = captchaEdit.getText().toString().trim();
        if (TextUtils.isEmpty(captcha)) {
            String msg = getString(R.string.input_captcha_valid_empty_fail);
            MessageDialog msgDialog = getBaseActivity().getPickerDialog();
            msgDialog.setMessage(msg);
            msgDialog.showWithDefaultDelay();
        } else {
            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.validateRegisterCaptcha(session.sessionId, session.accountId, captcha), this);
            getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_validating)).show();
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        getBaseActivity().getPopupDialog().dismiss();
        StateCode retCode = bundle.getParcelable(ResponseKeys.retCode);
        // A retCode that does not report isSystemError takes the failure path here; the else
        // branch holds the successful replies.
        if (!retCode.isSystemError()) {
            HashMap<String, String> params = new HashMap<>(2);
            params.put("ret_code", String.valueOf(retCode.code));
            params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
            switch (request.getRequestType()) {
                // On a failed validation the typed captcha is cleared so the user enters it again,
                // then the shared service-error handling runs.
                case 10005:
                    MobclickAgent.onEvent(getActivity(), "register_mobile_validate_captcha_fail", params);
                    captchaEdit.setText("");
                    break;
                default:
                    break;
            }
            handleServiceError(request, bundle);
        } else {
            switch (request.getRequestType()) {
                case 10004:
                    captchaEdit.setText("");
                    // The server may supply a new delay; zero or a missing value falls back to 60
                    // seconds.
                    int timeout = bundle.getInt(ResponseKeys.timeout);

                    if (timeout > 0) {
                        countdownSeconds = timeout;
                    } else {
                        countdownSeconds = 60;
                    }

                    // Disabling and greying the link before the first tick keeps it from being
                    // clicked again during the new countdown.
                    retryView.setEnabled(false);
                    retryView.setTextColor(getResources().getColor(R.color.gray_text_color));
                    retryView.setText(String.format(getString(R.string.label_resend_captcha_after),
                                    String.valueOf(countdownSeconds))
                    );

                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 10005:
                    // Stops the countdown before leaving, so no tick updates this page afterward.
                    countdownHandler.removeMessages(0);
                    DeviceUtils.hideSoftInput(getActivity(), captchaEdit);

                    // Passes this fragment's arguments on unchanged; they carry values such as the
                    // password that RegisterProfileFragment reads.
                    ActivityLauncher.open(getActivity(), RegisterProfileFragment.class.getName(), getArguments());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int statusCode, int responseCode) {
        HashMap<String, String> params = new HashMap<>(2);
        // A request error has no retCode, so the statusCode is reported as ret_code instead.
        params.put("ret_code", String.valueOf(statusCode));
        params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(request, bundle, statusCode, responseCode);
        switch (request.getRequestType()) {
            case 10005:
                MobclickAgent.onEvent(getActivity(), "register_mobile_validate_captcha_fail", params);
                captchaEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only the keyboard's Next action submits; other actions return false so their default
        // handling still applies.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            verifyCaptcha();
            handled = true;
        }

        return handled;
    }
}
