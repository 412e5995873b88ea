/*
 * Searches users and lists them in a pull-to-load list. The scope picks the adapter: scopes 1 and
 * 3 use a FriendSearchAdapter and every other scope a UserSearchAdapter, and both report clicks to
 * this fragment. Only scope 2 sends requests, the first page from onKeywordCleared and later pages
 * from onRefreshBlocked at the current item count. The replies go through onRequestFinished to
 * showUsers, which replaces or appends. A tapped user is either returned to the caller or opened
 * in the profile screen.
 */
package com.zendarel.ta.biz.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.FriendSearchAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.UserSearchAdapter;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.SearchFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.search.UserSearchRequest;

import java.util.ArrayList;
import java.util.List;

public class UserSearchFragment extends SearchFragment implements
        FriendSearchAdapter.OnFriendClickListener, UserSearchAdapter.OnUserClickListener,
        RequestManager.RequestListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchViews() {
        super.initSearchViews();
        searchEdit.setHint(getString(R.string.hint_user));
    }

    @Override
    protected ListDataAdapter getAdapter() {
        // Built once, from the scope seen at first use. Case 2 and the default branch build the
        // same adapter.
        if (adapter == null) {
            switch (searchScope) {
                case 1:
                case 3:
                    adapter = new FriendSearchAdapter(getActivity());
                    ((FriendSearchAdapter) adapter).setListener(this);
                    break;
                case 2:
                    adapter = new UserSearchAdapter(getActivity());
                    ((UserSearchAdapter) adapter).setClickListener(this);
                    break;
                default:
                    adapter = new UserSearchAdapter(getActivity());
                    ((UserSearchAdapter) adapter).setClickListener(this);
                    break;
            }
        }
        return adapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public int getPageSize() {
        // Fixed at 20; showUsers compares the size of each reply with it.
        return 20;
    }

    @Override
    public void onKeywordCleared() {
        Session session = SessionManager.getInstance().getSession();
        // Scopes other than 2 send no request.
        switch (searchScope) {
            case 2:
                getApiClient().execute(
                        ApiRequests.searchSysUser(session.sessionId,
                                session.uid, keyword, 0,
                                getPageSize()), this);
                break;
        }
    }

    @Override
    protected void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        switch (searchScope) {
            // The offset is the number of users already shown, so after one page of 20 the request
            // asks from 20.
            case 2:
                getApiClient().execute(
                        ApiRequests.searchSysUser(session.sessionId,
                                session.uid, keyword,
                                getItemCount(), getPageSize()), this);
                break;
        }

    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        StateCode sc = resultData.getParcelable(ResponseKeys.retCode);
        // A true isSystemError() result reads the user list. Otherwise loading is reset along with
        // the progress bar and the pull-to-load animation before handleServiceError runs.
        if (sc.isSystemError()) {
            // Taken from the request that was sent, so showUsers knows whether to replace or
            // append.
            final int offset = request.getInt("offset");
            switch (request.getRequestType()) {
                case 18005:
                    ArrayList<UserSimpleProfile> users = resultData
                            .getParcelableArrayList(UserSearchRequest.usersKey);
                    showUsers(offset, users);

                    break;
            }
        } else {
            setLoading(false);
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
            handleServiceError(request, resultData);
            return;
        }
    }

    private void showUsers(final int offset, List<UserSimpleProfile> users) {
        // Loading and pull-to-load are switched off first and are turned back on below only for a
        // full page.
        setLoading(false);
        ((XListView) getListView()).setPullLoadEnable(false);
        if (offset <= 0) {
            getAdapter().clearItems();
        }
        if (users != null) {
            getAdapter().addAllItems(users);
            // Example: 20 users enable pull-to-load for the next page, while 12 mean the end was
            // reached and it stays off.
            if (users.size() == getPageSize()) {
                ((XListView) getListView()).setPullLoadEnable(true);
                setLoading(true);
            }
        }
        getAdapter().notifyDataSetChanged();
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
    }

    @Override
    public void onRequestError(Request request, Bundle resultData,
            int errorType, int errorCode) {
        showRequestError(request, resultData, errorType, errorCode);
        // Loading is cleared on failure as well, so a failed page does not leave the list in a
        // loading state.
        setLoading(false);
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
    }

    /**
     * Toggles the soft keyboard with SHOW_IMPLICIT and HIDE_NOT_ALWAYS before acting, which closes
     * a keyboard that is showing from the search box.
     */
    @Override
    public void onItemClick(View view, UserSimpleProfile user) {
        ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
        // When backOnClick is set, the user goes back to the caller as the activity result and the
        // screen closes; otherwise the user's profile screen opens.
        if (backOnClick) {
            Intent intent = new Intent();
            intent.putExtra("user_profile", (Parcelable) user);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Bundle args = new Bundle();
            args.putParcelable("user_profile", user);
            ActivityLauncher.open(getActivity(),
                    UserInfoFragment.class.getName(), args);
        }
    }

}
