/*
 * Base support-library fragment that logs each lifecycle callback, reports page start and end to
 * the Umeng analytics agent, and wires a shared header bar when a subclass has set contentView
 * before calling onCreateView. It caches the hosting BaseActivity from attach to detach, and the
 * request error helpers use it to show dialogs. When a subclass opts in through
 * shouldListenKeyboard, a KeyboardLayoutListener is added to the content view and drives the
 * keyboardHidden flag and the two keyboard hooks; onDestroyView removes it again.
 */
package com.zendarel.ta.biz.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.MessageDialog;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.StateCode;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreate and onAttach and cleared in onDetach; read it through getBaseActivity, which
     * refetches it from getActivity when null.
     */
    protected BaseActivity activity;
    protected Button leftButton, rightButton;
    protected View headerNav;
    protected TextView titleView;
    public View contentView;
    /**
     * Starts true, so the first event the keyboard listener can report is a change to shown;
     * KeyboardLayoutListener reads it so each hook fires once per transition.
     */
    protected boolean keyboardHidden = true;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public String getDebugTag() {
        // The hash code makes the tag differ between two instances of the same class, both in log
        // lines and in analytics page names.
        return String.format(">>>> HashCode %d, Name %s", hashCode(), getClass().getSimpleName());
    }

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(getDebugTag());
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.debug(getDebugTag());
        // Subclasses inflate and assign contentView before calling this; with no contentView the
        // Fragment default runs and no header is wired.
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // A cached contentView may still sit in the container of an earlier view creation, and
            // Android refuses to add a view that already has a parent.
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
            headerNav = contentView.findViewById(R.id.header_nav);
            // The header is optional, but when header_nav exists it must contain tv_title and
            // btn_left, because both get this fragment as click listener without null checks.
            if (headerNav != null) {
                titleView = (TextView) headerNav.findViewById(R.id.tv_title);
                leftButton = (Button) headerNav.findViewById(R.id.btn_left);
                rightButton = (Button) headerNav.findViewById(R.id.btn_right);
                leftButton.setOnClickListener(this);
                titleView.setOnClickListener(this);
            }
            // Runs on every view creation, so the keyboard listener is added again after each
            // onDestroyView removed it.
            onEmptyClick(contentView);
            return contentView;
        }
    }

    public BaseActivity getBaseActivity() {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return activity;
    }

    @Override
    public void onResume() {
        Logger.debug(getDebugTag());
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(getDebugTag());
    }

    @Override
    public void onDestroyView() {
        Logger.debug(getDebugTag());
        if (keyboardListener != null && contentView != null) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
            keyboardListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.debug(getDebugTag());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(getDebugTag());
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(getDebugTag());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(getDebugTag());
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        Logger.debug(getDebugTag());
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(getDebugTag());
    }

    @Override
    public void onStart() {
        Logger.debug(getDebugTag());
        super.onStart();
    }

    @Override
    public void onDetach() {
        Logger.debug(getDebugTag());
        super.onDetach();
        // After detach getBaseActivity falls back to getActivity, which can then return null; both
        // error helpers check for that.
        activity = null;
    }

    @Override
    public void onStop() {
        Logger.debug(getDebugTag());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.debug(getDebugTag());
        super.onDestroy();
        // Each destroy of any subclass stops the shared LocationService singleton.
        LocationService.getInstance().stopLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left: {
                // Forces the soft keyboard hidden for the window before going back, so it does not
                // stay open over the previous screen.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                getActivity().onBackPressed();
                break;
            }
        }
    }

    public RequestHub getApiClient() {
        return RequestHub.getInstance(getActivity());
    }

    public void setTitle2(String title) {
        // Checks headerNav because titleView is assigned only when the header was found.
        if (headerNav != null) {
            titleView.setText(title);
        }
    }

    public void setTitleDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (headerNav != null) {
            titleView.setCompoundDrawables(left, top, right, bottom);
        }
    }

    public void setRightIcon(int rid, View.OnClickListener onClickListener) {
        if (rightButton != null) {
            // A zero resource id changes neither the icon nor the click listener.
            if (rid != 0) {
                Drawable iconDrawable = getResources().getDrawable(rid);
                // setCompoundDrawables draws by the drawable's own bounds, so they are set to its
                // minimum size first.
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(),
                        iconDrawable.getMinimumHeight());
                rightButton.setCompoundDrawables(null, null, iconDrawable, null);
                rightButton.setOnClickListener(onClickListener);
            }
        }
    }

    public void setLeftIcon(int rid, View.OnClickListener onClickListener) {
        if (leftButton != null) {
            if (rid != 0) {
                Drawable iconDrawable = getResources().getDrawable(rid);
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(),
                        iconDrawable.getMinimumHeight());
                leftButton.setCompoundDrawables(iconDrawable, null, null, null);
                leftButton.setOnClickListener(onClickListener);
            }
        }
    }

    public void hideLeftButton() {
        // No null check here or in the two right-button methods below: the header must have been
        // found in onCreateView.
        leftButton.setVisibility(View.GONE);
    }

    public void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    public void handleServiceError(Request req, Bundle resp) {
        StateCode statusCode = resp.getParcelable(ResponseKeys.retCode);
        BaseActivity activity = getBaseActivity();

        // A missing activity or status is logged and ends the method; system errors fall through
        // all branches and show no dialog.
        if (activity == null) {
            Logger.warn("BaseActivity is null.");
        } else if (statusCode == null) {
            Logger.warn("StateCode not found.");
        } else if (!statusCode.isSystemError()) {
            // The text comes from the request type and numeric code and is used by every branch
            // below.
            String content = StateCode.describeError(req.getRequestType(), statusCode.code);
            switch (statusCode.code) {
                // session errors: the user has to be logged out
                case 50020008:
                case 50020112:
                case 50020114:
                case 50020115: {
                    MessageBoxDialog dialog = activity.getMenuDialog();
                    dialog.setHeaderText(activity.getString(R.string.error_sess_msg_title));
                    dialog.setMessage(content);
                    dialog.setRightClickListener(new LogoutClickListener(this, req, statusCode));
                    dialog.showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);

                    break;
                }
                default:
                    // Permission and missing-entity errors get the common title and a right button
                    // that goes back through BackClickListener; any other error shows a message
                    // dialog with the default delay.
                    if (statusCode.isNoRights() || statusCode.isEntityNotExist()) {
                        MessageBoxDialog dialog = activity.getMenuDialog();
                        dialog.setHeaderText(activity.getString(R.string.error_common_msg_title));
                        dialog.setMessage(content);
                        dialog.showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
                        dialog.setRightClickListener(new BackClickListener(this));
                    } else {
                        MessageDialog dialog = activity.getPickerDialog();
                        dialog.setMessage(content);
                        dialog.showWithDefaultDelay();
                    }
                    break;
            }
        }
    }

    /**
     * statusCode here is the transport status as an int, not a StateCode; errorType chooses which
     * text is built.
     */
    public void showRequestError(Request req, Bundle resp, int statusCode, int errorType) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            Logger.warn("BaseActivity is null.");
        } else {
            String content;
            switch (errorType) {
                case 1: // connection error
                    // A non-positive statusCode means no HTTP status arrived: 0 gives
                    // connection_error with the request type, while 500 gives http_error with the
                    // request type and 500.
                    content = statusCode <= 0 ? String.format(
                            activity.getString(R.string.connection_error), req.getRequestType()) : String
                            .format(activity.getString(R.string.http_error), req.getRequestType(), statusCode);
                    break;
                case 2: // data error
                    content = String.format(activity.getString(R.string.data_error), req.getRequestType());
                    break;
                default:
                    content = String.format(activity.getString(R.string.data_error), req.getRequestType());
                    break;
            }
            if (!activity.isFinishing()) {
                MessageDialog dialog = activity.getPickerDialog();
                dialog.setMessage(content);
                dialog.showWithDefaultDelay();
            }
        }
    }

    /**
     * Adds the keyboard listener only when the subclass opts in, and stores it so onDestroyView
     * can remove the same instance.
     */
    private void onEmptyClick(View view) {
        if (shouldListenKeyboard()) {
            keyboardListener = new KeyboardLayoutListener(this, view);
            view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
    }

    /**
     * Override to return true to receive the keyboard hooks; it is checked during onCreateView, so
     * the answer must be settled by then.
     */
    protected boolean shouldListenKeyboard() {
        return false;
    }

    /**
     * Overrides must call super, since keyboardHidden keeps KeyboardLayoutListener from repeating
     * the call on each layout pass; height is root height minus visible frame height in pixels.
     */
    protected void onKeyboardShown(int height) {
        keyboardHidden = false;
        Logger.debug(">>>> onKeyboardShown Height %d", height);
    }

    protected void onKeyboardHidden() {
        keyboardHidden = true;
        Logger.debug(">>>> onKeyboardHidden");
    }
}
