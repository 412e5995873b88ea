/*
 * Lets the user blacklist or unfriend the user given in the user_profile argument. On first view
 * creation it fetches the relationship. That reply sets the isBlack and isFriend flags, sets the
 * blacklist box, attaches BlackCheckListener and shows the remove link only for a friend. Later
 * replies update the flags. The flags go back to the calling activity as is_black and is_friend,
 * either on a back press or right after a friend is removed, which also posts
 * USER_DEL_FRIEND_SUCCESS and finishes.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.Relationship;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

public class UserChooseBlackFragment extends BaseFragment implements
        BaseActivity.BackPressListener, RequestManager.RequestListener {
    /**
     * Read once in onCreate; onCreateView, onClick and the listeners dereference it, so the
     * fragment needs a user_profile argument.
     */
    UserSimpleProfile profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            profile = getArguments().getParcelable("user_profile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflation, the remove-link wiring and the relationship fetch run only while contentView
        // is null, so once per instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_user_choose_isblack_layout, container,
                    false);
            removeView = (TextView) contentView.findViewById(R.id.tv_remove);
            // The fragment is its own click listener; onClick opens the confirmation dialog.
            removeView.setOnClickListener(this);
            final Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(
                    ApiRequests.getFriendship(session.sessionId, session.uid, profile.uid), this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so allowBackPress is
        // consulted only while this fragment is resumed.
        getBaseActivity().setBackPressListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().setBackPressListener(null);
    }

    @Override
    public void onClick(View view) {
        final Session session = SessionManager.getInstance().getSession();
        switch (view.getId()) {
            case R.id.tv_remove:
                // Nothing is sent here; removal is requested only when the dialog's right button
                // runs FriendRemoveListener.
                getBaseActivity().getMenuDialog().setMessage(String.format("是否删除好友[%s]?", profile.name))
                        .setRightText(getString(R.string.label_confirm))
                        .setRightClickListener(new FriendRemoveListener(this, session))
                        .showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * The flags start false and change only from request replies; they are what allowBackPress and
     * the removal branch report to the caller.
     */
    private boolean isFriend = false;


    private boolean isBlack = false;

    @Override
    public boolean allowBackPress() {
        // The current flags are set as a RESULT_OK result before returning true, so a back press
        // before the relationship reply arrives reports both flags as false.
        final Intent intent = new Intent();
        intent.putExtra("is_black", isBlack);
        intent.putExtra("is_friend", isFriend);
        getActivity().setResult(Activity.RESULT_OK, intent);
        return true;
    }

    /**
     * Assigned only when the relationship reply arrives.
     */
    private CheckBox blackBox;

    private TextView removeView;

    @Override
    public void onRequestFinished(final Request request, final Bundle resultData) {
        final StateCode code = resultData.getParcelable(ResponseKeys.retCode);
        final Session session = SessionManager.getInstance().getSession();
        // Reply branches run only when isSystemError() is true; otherwise handleServiceError runs
        // unless isNoRights() is true, in which case the reply is dropped.
        if (code.isSystemError()) {
            final int requestId = request.getRequestType();
            switch (requestId) {
                case 11030:
                    final Relationship relationship = resultData.getParcelable("relationship");
                    isBlack = relationship.isBlack;
                    isFriend = relationship.isFriend;
                    blackBox = (CheckBox) contentView.findViewById(R.id.cb_choose_isblack);
                    // The box is set before its listener is attached, so showing the fetched state
                    // sends no blacklist request.
                    if (isBlack) {
                        blackBox.setChecked(true);
                    } else {
                        blackBox.setChecked(false);
                    }
                    blackBox.setOnCheckedChangeListener(new BlackCheckListener(this, session));
                    if (isFriend) {
                        removeView.setVisibility(View.VISIBLE);
                    } else {
                        removeView.setVisibility(View.GONE);
                    }
                    break;
                // These two replies update only isBlack and show a toast; the box is left as it
                // is.
                case 11012:
                    isBlack = true;
                    ToastUtils.show(getActivity(),
                            getBaseActivity().getString(R.string.tips_already_add_black));
                    break;
                case 11013:
                    isBlack = false;
                    ToastUtils.show(getActivity(),
                            getBaseActivity().getString(R.string.tips_already_del_black));
                    break;
                case 11019: {
                    // 删除好友
                    isFriend = false;
                    ToastUtils.show(getActivity(),
                            getBaseActivity().getString(R.string.tips_del_friend_success));
                    // Other screens learn of the removal through the message pump, keyed by the
                    // removed user's uid.
                    final Bundle msgData = new Bundle();
                    msgData.putLong("uid", profile.uid);
                    MessagePump.getInstance().post(Message2.MessageType.USER_DEL_FRIEND_SUCCESS, msgData);
                    final Intent intent = new Intent();
                    intent.putExtra("is_black", isBlack);
                    intent.putExtra("is_friend", isFriend);
                    // The result is set here as well as in allowBackPress because finish() closes
                    // the screen without a back press; it carries isFriend as false.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                }
                default:
                    break;
            }
        } else if (!code.isNoRights()) {
            handleServiceError(request, resultData);
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int currentProgress,
            int totalProgress) {
        showRequestError(request, resultData, currentProgress, totalProgress);
    }

}
