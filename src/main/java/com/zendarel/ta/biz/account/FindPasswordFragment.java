/*
 * First step of resetting a password by mobile: validates an 11-digit number and a new password of
 * at least 6 characters, then asks the server to send a captcha to that number without any
 * session. The response carries a session, which is stored in SessionManager, and a timeout. The
 * timeout and the password are handed in a new Bundle to FindPasswordCaptchaFragment, which later
 * sends the captcha with the password. Errors go to the base class's service and request error
 * handling.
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
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;

public class FindPasswordFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    private EditText phoneField;

    private EditText passwordField;

    /**
     * Held from the click until the response arrives, so it can be forwarded to the captcha step.
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (contentView == null) {

            contentView = inflater.inflate(R.layout.fragment_find_password1_layout, container, false);

            phoneField = (EditText) contentView.findViewById(R.id.et_mobile);
            passwordField = (EditText) contentView.findViewById(R.id.et_password);

            contentView.findViewById(R.id.btn_next).setOnClickListener(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2("找回手机密码");

        DeviceUtils.showKeyboardDelayed(phoneField);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_next:

                String mobile = phoneField.getText().toString().trim();

                // Unlike the binding flow, the password is trimmed, so surrounding spaces do not
                // count toward the 6-character minimum: "  12345 " becomes "12345" and is
                // rejected.
                password = passwordField.getText().toString().trim();

                // Exactly 11 digits are required after trimming; any other length or any non-digit
                // character shows the mobile error dialog.
                if (mobile.length() == 11 && TextUtils.isDigitsOnly(mobile)) {

                    if (TextUtils.isEmpty(password)) {
                        final String errorMsg = getString(R.string.input_pwd_valid_empty_fail);
                        MessageDialog dialog = getBaseActivity().getPickerDialog();
                        dialog.setMessage(errorMsg);
                        dialog.showWithDefaultDelay();

                        // The break ends the switch, so no request is sent after a password error.
                        break;
                    } else if (password.length() < 6) {
                        final String errorMsg = getString(R.string.input_pwd_valid_len_fail);
                        MessageDialog dialog = getBaseActivity().getPickerDialog();
                        dialog.setMessage(errorMsg);
                        dialog.showWithDefaultDelay();

                        break;
                    }

                    // Only the mobile is sent here; the password is kept for the reset request on
                    // the next screen.
                    getApiClient().execute(ApiRequests.findPwdByMobile(mobile), this);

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

                case 10008: {

                    // The session comes from this response. The captcha screen reads sessionId and
                    // accountId through SessionManager, so the session must be stored before that
                    // screen opens.
                    final Session session = responseData.getParcelable(ResponseKeys.session);

                    // save session data
                    SessionManager.getInstance().saveSession(session);

                    int timeout = responseData.getInt(ResponseKeys.timeout);

                    // A fresh Bundle is used, so nothing from this fragment's arguments is passed
                    // on; a timeout of 0 makes the captcha step count down from 60.
                    Bundle args = new Bundle();
                    args.putInt("timeout", timeout);
                    args.putString("password", password);

                    ActivityLauncher.open(getActivity(), FindPasswordCaptchaFragment.class.getName(), args);
                    break;
                }
            }

        } else {
            // Responses where isSystemError() is false go to the shared handling.
            handleServiceError(request, responseData);
        }
    }

    @Override
    public void onRequestError(Request r, Bundle data, int progress, int max) {

        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(r, data, progress, max);
    }

}
