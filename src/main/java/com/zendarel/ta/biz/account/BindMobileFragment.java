/*
 * First step of binding or changing a mobile number: checks the typed number, and on a first
 * binding also a password, then asks the server to send a captcha. The is_first_bind_mobile_key
 * argument decides both the layout, hiding the password row when false, and which request is sent.
 * When the response arrives, the mobile, any password and the server's timeout are added to this
 * fragment's own arguments. BindCaptchaFragment is then opened with those arguments, so the
 * captcha step also inherits the first-bind flag.
 */
package com.zendarel.ta.biz.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.MessageDialog;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;

public class BindMobileFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    private EditText phoneField;

    private EditText passwordField;

    /**
     * Kept from the click so it can be passed on when the response arrives.
     */
    private String mobile;

    /**
     * Set only on the first-bind path; otherwise it stays null, so no password is forwarded.
     */
    private String password;

    private boolean firstBindMobile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            firstBindMobile = getArguments().getBoolean("is_first_bind_mobile_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (contentView == null) {

            contentView = inflater.inflate(R.layout.fragment_bind_mobile1_layout, container, false);

            phoneField = (EditText) contentView.findViewById(R.id.et_mobile);

            passwordField = (EditText) contentView.findViewById(R.id.et_password);

            // When changing an existing number no password is asked for, so the field and its
            // divider are hidden.
            if (!firstBindMobile) {

                passwordField.setVisibility(View.GONE);

                contentView.findViewById(R.id.line_password).setVisibility(View.GONE);
            }

            contentView.findViewById(R.id.btn_next).setOnClickListener(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.label_bind_mobile));
    }


    @Override
    public void onClick(View v) {

        // The session is read before the switch and supplies sessionId and uid to either request.
        Session session = SessionManager.getInstance().getSession();

        switch (v.getId()) {

            case R.id.btn_next:

                mobile = phoneField.getText().toString().trim();

                // Accepts exactly 11 digits after trimming: " 12345678901 " passes, while
                // "1234567890" (10 digits) or "1234567890a" fails and shows the mobile error
                // dialog.
                if (mobile.length() == 11 && TextUtils.isDigitsOnly(mobile)) {

                    if (firstBindMobile) {

                        password = passwordField.getText().toString();

                        // The password is not trimmed. If it is empty or shorter than 6 characters
                        // ("12345" fails, "123456" passes), a dialog is shown and the break leaves
                        // the switch without sending anything.
                        if (TextUtils.isEmpty(password)) {
                            final String errorMsg = getString(R.string.input_pwd_valid_empty_fail);
                            MessageDialog dialog = getBaseActivity().getPickerDialog();
                            dialog.setMessage(errorMsg);
                            dialog.showWithDefaultDelay();

                            break;
                        } else if (password.length() < 6) {
                            final String errorMsg = getString(R.string.input_pwd_valid_len_fail);
                            MessageDialog dialog = getBaseActivity().getPickerDialog();
                            dialog.setMessage(errorMsg);
                            dialog.showWithDefaultDelay();

                            break;
                        }

                        // The password is not part of this request; it travels to the captcha step
                        // and is sent with the captcha there.
                        getApiClient().execute(ApiRequests.bindMobile(session.sessionId, session.uid, mobile), this);
                    } else {
                        getApiClient().execute(ApiRequests.sendChangingMobileCaptcha(session.sessionId, session.uid, mobile), this);
                    }

                    // The popup is dismissed in onRequestFinished or onRequestError.
                    getBaseActivity().getPopupDialog().setMessage(getString(R.string.captcha_sending)).show();

                } else {
                    final String errorMsg = getString(R.string.input_mobile_valid_fail);
                    MessageDialog dialog = getBaseActivity().getPickerDialog();
                    dialog.setMessage(errorMsg);
                    dialog.showWithDefaultDelay();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle responseData) {

        getBaseActivity().getPopupDialog().dismiss();

        StateCode stateCode = responseData.getParcelable(ResponseKeys.retCode);

        if (stateCode.isSystemError()) {

            switch (request.getRequestType()) {

                // captcha sent, go on to the captcha step
                case 100021:
                case 100035: {
                    int timeout = responseData.getInt(ResponseKeys.timeout);
                    // Reusing the existing arguments keeps is_first_bind_mobile_key for
                    // BindCaptchaFragment; a new Bundle is made only when the fragment had none.
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putString("mobile", mobile);

                    if (!TextUtils.isEmpty(password)) {
                        args.putString("password", password);
                    }

                    // BindCaptchaFragment uses this only when it is positive; otherwise it counts
                    // down from 60.
                    args.putInt("timeout", timeout);
                    ActivityLauncher.open(getActivity(), BindCaptchaFragment.class.getName(), args);

                    break;
                }
            }

        } else {
            // Any response for which isSystemError() is false is passed to the shared service
            // error handling.
            handleServiceError(request, responseData);
        }
    }

    @Override
    public void onRequestError(Request r, Bundle data, int progress, int max) {

        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(r, data, progress, max);
    }
}
