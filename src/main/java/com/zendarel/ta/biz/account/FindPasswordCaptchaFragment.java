/*
 * Second step of resetting a password by mobile: the user types the captcha, and the fragment
 * sends it with the new password from its arguments and the sessionId and accountId that
 * FindPasswordFragment stored in SessionManager. A FindPasswordCountdownHandler shares
 * countdownSeconds and retryView with the fragment, ticking once a second and keeping the resend
 * link disabled until the count reaches zero. Responses arrive in onRequestFinished or
 * onRequestError, which dismiss the progress popup. Depending on the request type, the fragment
 * restarts the countdown, closes all fragments after a reset, or clears the captcha after a failed
 * reset.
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

public class FindPasswordCaptchaFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    private EditText captchaField;

    /**
     * Package-private so the countdown handler can change it; null until the layout is inflated.
     */
    TextView retryView;

    /**
     * Shared with the handler, which decrements it once per tick.
     */
    int countdownSeconds = 60;

    /**
     * The new password chosen on the previous screen; it is sent only with the reset request.
     */
    private String password = null;

    private Handler handler = new FindPasswordCountdownHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            password = getArguments().getString("password");

            // A missing key gives 0, so only a positive timeout replaces the default of 60.
            int secs = getArguments().getInt("timeout");

            if (secs > 0) {
                countdownSeconds = secs;
            }
        }

        // The first tick is queued here; the handler queues each following one itself.
        handler.sendEmptyMessageDelayed(0, 1000l);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the pending tick ends the chain that would otherwise keep updating retryView.
        handler.removeMessages(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and reused on later calls; it uses the same layout as the mobile-binding
        // captcha step.
        if (contentView == null) {

            contentView = inflater.inflate(R.layout.fragment_bind_mobile2_layout, container, false);

            captchaField = (EditText) contentView.findViewById(R.id.et_captcha);

            retryView = (TextView) contentView.findViewById(R.id.tv_retry);
            retryView.setOnClickListener(this);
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

            case R.id.btn_next:// reset password second step

                String captcha = captchaField.getText().toString();


                // An empty captcha is refused with a dialog before any request is made.
                if (TextUtils.isEmpty(captcha)) {
                    final String errorMsg = getString(R.string.input_captcha_valid_empty_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(errorMsg);
                    dialog.showWithDefaultDelay();
                } else {

                    Session session = SessionManager.getInstance().getSession();

                    // Uses the session FindPasswordFragment stored, passing accountId (the mobile)
                    // rather than a uid.
                    getApiClient().execute(ApiRequests.resetPwdByMobile(session.sessionId, session.accountId, password, captcha), this);

                    getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_validating)).show();
                }
                break;

            case R.id.tv_retry:// resend captcha

                Session session = SessionManager.getInstance().getSession();
                // Resending needs the stored session too, so it depends on the earlier step having
                // saved it.
                getApiClient().execute(ApiRequests.sendFindPwdCaptcha(session.sessionId, session.accountId), this);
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

        // Requests are acted on by type only when isSystemError() returns true; other responses go
        // to handleServiceError.
        if (stateCode.isSystemError()) {

            switch (r.getRequestType()) {

                // captcha resent
                case 10009: {

                    captchaField.setText("");

                    // start handler to countdown
                    int timeSeconds = data.getInt(ResponseKeys.timeout);
                    // The response's timeout restarts the count, falling back to 60 when it is 0
                    // or negative; with 45 the label shows 45, then 44 after one second.
                    if (timeSeconds > 0) {
                        countdownSeconds = timeSeconds;
                    } else {
                        countdownSeconds = 60;
                    }

                    retryView.setEnabled(false);
                    retryView.setTextColor(getResources().getColor(R.color.gray_text_color));
                    retryView.setText(String.format(getString(R.string.label_resend_captcha_after), String.valueOf(countdownSeconds)));

                    // Restarts the chain of ticks, which ended when the previous count reached
                    // zero.
                    handler.sendEmptyMessageDelayed(0, 1000l);
                    break;
                }

                // password reset
                case 10010: {

                    // Stops the countdown before handing over to popAllFragments.
                    handler.removeMessages(0);

                    ToastUtils.show(getActivity(), R.string.reset_password_success);

                    getBaseActivity().popAllFragments();

                    break;
                }
            }

        } else {

            switch (r.getRequestType()) {

                case 10010: {

                    // After a failed reset the captcha field is emptied before the error is
                    // reported.
                    captchaField.setText("");
                    break;
                }
            }
            handleServiceError(r, data);
        }
    }

    @Override
    public void onRequestError(Request r, Bundle data, int progress, int max) {

        // Dismisses the progress popup and leaves the error display to the base class.
        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(r, data, progress, max);
    }
}
