/*
 * Second step of binding or changing a mobile number: the user types the captcha sent to the
 * number, and the fragment submits it with the mobile and password passed in its arguments. A
 * CaptchaCountdownHandler shares countdownSeconds and retryView with this fragment and ticks once
 * a second, keeping the resend link disabled until the count reaches zero. Each response comes
 * back through onRequestFinished or onRequestError, and both dismiss the progress popup opened
 * when the request was sent. The request type then decides whether to restart the countdown, leave
 * the screen or clear the typed captcha.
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

public class BindCaptchaFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    private EditText captchaField;

    /**
     * Package-private so the countdown handler can update its text and enabled state; null until
     * onCreateView inflates the layout.
     */
    TextView retryView;

    private boolean firstBindMobile = false;

    /**
     * Seconds left before a resend is allowed; set here and decremented by the handler, which is
     * why it is not private.
     */
    int countdownSeconds = 60;

    private String mobile = null;

    private String password = null;

    private Handler handler = new CaptchaCountdownHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            firstBindMobile = getArguments().getBoolean("is_first_bind_mobile_key");

            mobile = getArguments().getString("mobile");

            password = getArguments().getString("password");

            // Bundle.getInt yields 0 when the key is absent, so only a positive timeout replaces
            // the default; for example 0 or -5 keeps 60, while 90 starts the count at 90.
            int secs = getArguments().getInt("timeout");
            if (secs > 0) {
                countdownSeconds = secs;
            }
        }

        // Starts the countdown in onCreate; each tick schedules the next, so this one message
        // drives the whole count.
        handler.sendEmptyMessageDelayed(0, 1000l);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the pending tick ends the chain, so the handler stops touching retryView once
        // the view is gone.
        handler.removeMessages(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only once; a later call reuses contentView and keeps the wired
        // listeners and field references.
        if (contentView == null) {

            contentView = inflater.inflate(R.layout.fragment_bind_mobile2_layout, container, false);

            captchaField = (EditText) contentView.findViewById(R.id.et_captcha);

            retryView = (TextView) contentView.findViewById(R.id.tv_retry);
            retryView.setOnClickListener(this);
            // The label starts from the current count, which is the value the handler decrements
            // from.
            retryView.setText(String.format(getString(R.string.label_resend_captcha_after), String.valueOf(countdownSeconds)));

            contentView.findViewById(R.id.btn_next).setOnClickListener(this);
            retryView.setEnabled(false);// it depends on countdown seconds
        }


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_verify_captcha));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_next:// bind mobile second step

                String captcha = captchaField.getText().toString();


                // An empty captcha is rejected locally with a dialog, and no request is sent.
                if (TextUtils.isEmpty(captcha)) {
                    final String errorMsg = getString(R.string.input_captcha_valid_empty_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(errorMsg);
                    dialog.showWithDefaultDelay();
                } else {

                    Session session = SessionManager.getInstance().getSession();

                    // firstBindMobile, read from the arguments, selects the binding or the
                    // changing validation request; both carry the same session fields, mobile,
                    // password and captcha.
                    if (firstBindMobile) {
                        getApiClient().execute(ApiRequests.validateBindingMobileCaptcha(session.sessionId, session.uid, mobile, password, captcha), this);
                    } else {
                        getApiClient().execute(ApiRequests.validateChangingMobileCaptcha(session.sessionId, session.uid, mobile, password, captcha), this);
                    }

                    // The progress popup stays up until onRequestFinished or onRequestError
                    // dismisses it.
                    getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_validating)).show();
                }
                break;

            case R.id.tv_retry:// resend captcha

                Session session = SessionManager.getInstance().getSession();
                // The resend request carries only the session and the mobile; the link only
                // accepts clicks after the countdown has re-enabled it.
                getApiClient().execute(ApiRequests.sendBindingMobileCaptcha(session.sessionId, session.uid, mobile), this);
                getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_sending)).show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onRequestFinished(Request r, Bundle data) {

        getBaseActivity().getPopupDialog().dismiss();

        StateCode stateCode = data.getParcelable(ResponseKeys.retCode);

        // The code acts on the request type only when isSystemError() returns true; otherwise the
        // response goes to handleServiceError below.
        if (stateCode.isSystemError()) {

            switch (r.getRequestType()) {

                // captcha resent
                case 100022: {

                    captchaField.setText("");

                    // start handler to countdown
                    int timeSeconds = data.getInt(ResponseKeys.timeout);
                    // A timeout in the response restarts the count from that value, otherwise from
                    // 60; for example, timeout 120 shows 120, and the first tick a second later
                    // shows 119.
                    if (timeSeconds > 0) {
                        countdownSeconds = timeSeconds;
                    } else {
                        countdownSeconds = 60;
                    }

                    retryView.setEnabled(false);
                    retryView.setTextColor(getResources().getColor(R.color.gray_text_color));
                    retryView.setText(String.format(getString(R.string.label_resend_captcha_after), String.valueOf(countdownSeconds)));

                    // Restarts the self-rescheduling tick chain that ended when the count reached
                    // zero.
                    handler.sendEmptyMessageDelayed(0, 1000l);
                    break;
                }


                // mobile bound
                case 100023:
                case 100036: {

                    // Removes the pending tick before the fragment is popped, so no further
                    // updates are scheduled.
                    handler.removeMessages(0);

                    ToastUtils.show(getActivity(), R.string.tips_account_bond_mobile_success);

                    // pop this fragment
                    getFragmentManager().popBackStack();

                    // pop the mobile input fragment too
                    getFragmentManager().popBackStack();
                    break;
                }
            }

        } else {

            switch (r.getRequestType()) {

                case 100023:
                case 100036: {

                    // A failed validation clears the typed captcha so the user enters it again;
                    // handleServiceError reports the error itself.
                    captchaField.setText("");
                    break;
                }
            }
            handleServiceError(r, data);
        }
    }

    @Override
    public void onRequestError(Request r, Bundle data, int progress, int max) {

        // Dismisses the popup opened when the request was sent, before the shared error display.
        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(r, data, progress, max);
    }
}
