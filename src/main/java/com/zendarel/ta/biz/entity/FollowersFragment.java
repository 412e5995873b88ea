/*
 * Lists the users who follow one entity, which arrives in the arguments under
 * "entity_simple_profile". stopLoading requests the first page of followers at offset 0, and
 * onRefreshBlocked requests the next page from the current item count. onRequestFinished handles
 * the type 24004 reply: it fills the adapter, toggles pull-to-load, and shows an empty message
 * when the first page is empty. getAdapter and resetState return the same lazily created
 * UserSearchAdapter, and tapping a user opens UserInfoFragment.
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.UserSearchAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

/**
 * 关注实体的用户列表
 */
public class FollowersFragment extends XListFragment implements UserSearchAdapter.OnUserClickListener, RequestManager.RequestListener {

    private EntitySimpleProfile entityProfile;
    private TextView emptyView;

    @Override
    protected ListDataAdapter getAdapter() {
        // The base class reaches the adapter through this method, so it shares the single instance
        // that resetState creates.
        return resetState();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every followers request uses entityProfile.eid, so the arguments must contain this
        // profile before any load starts.
        entityProfile = getArguments().getParcelable("entity_simple_profile");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        if (contentView == null) {
            // 初始化view
            contentView = layoutInflater.inflate(R.layout.header_listview_layout, container, false);
            // The empty-state text is set once here; onRequestFinished only toggles its
            // visibility.
            emptyView = (TextView) contentView.findViewById(R.id.tv_empty);
            emptyView.setText(getString(R.string.empty_followers));

            // 设置List
            getListView().setAdapter(resetState());
            getListView().setBackgroundColor(getResources().getColor(R.color.white_color));
        }
        return super.onCreateView(layoutInflater, container, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_followers));
    }

    @Override
    protected ProgressBar getProgressBar(){
        if(progressBar == null){
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            // FOCUS_AFTER_DESCENDANTS lets focusable views inside a row take focus before the row
            // itself.
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            ((XListView)listView).setPullLoadEnable(false);
            ((XListView)listView).setPullRefreshEnable(true);
            ((XListView)listView).setXListViewListener(this);
        }
        return listView;
    }

    @Override
    public void onItemClick(View view, UserSimpleProfile profile){
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", profile);
        ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), bundle);
    }

    protected UserSearchAdapter resetState(){
        // The adapter is created on the first call only, and later calls return the same instance;
        // no items are cleared here.
        if (adapter == null) {
            adapter = new UserSearchAdapter(getActivity());
            ((UserSearchAdapter) adapter).setClickListener(this);
        }
        return (UserSearchAdapter) adapter;
    }

    @Override
    protected void stopLoading() {
        // After the base class runs, the progress bar is shown and page one of the followers is
        // requested from offset 0.
        super.stopLoading();
        Session session = SessionManager.getInstance().getSession();
        getProgressBar().setVisibility(View.VISIBLE);
        getApiClient().execute(ApiRequests.getFollowers(session.sessionId, session.uid, entityProfile.eid, 0, getPageSize()), this);
    }

    @Override
    protected void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        // The next page starts after the rows already loaded; for example, 20 loaded items with a
        // page size of 20 give offset 20.
        getApiClient().execute(ApiRequests.getFollowers(session.sessionId, session.uid, entityProfile.eid, getItemCount(), getPageSize()), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        StateCode stateCode = bundle.getParcelable(ResponseKeys.retCode);
        // Only replies where isSystemError() is true are processed by type; all others go to
        // handleServiceError and end the loading UI.
        if(!stateCode.isSystemError()){
            handleServiceError(request, bundle);
            stopXListLoading();
            getProgressBar().setVisibility(View.GONE);
        }
        else{
            int offset = request.getInt("offset");
            switch (request.getRequestType()) {
                case 24004:
                    ArrayList<UserSimpleProfile> followers = bundle.getParcelableArrayList("followers");
                    // Pull-to-load is switched off first and turned back on only when the page
                    // came back full, so a short or null page ends paging.
                    setLoading(false);
                    ((XListView)getListView()).setPullLoadEnable(false);

                    if (offset <= 0)
                        resetState().clearItems();
                    if (followers != null) {
                        resetState().addAllItems(followers);
                        if (followers.size() == getPageSize()) {
                            ((XListView)getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    // 显示内容
                    if(offset == 0 && resetState().getCount() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        getListView().setBackgroundColor(getResources().getColor(R.color.white_color));
                    }
                    else{
                        emptyView.setVisibility(View.GONE);
                        getListView().setBackgroundColor(getResources().getColor(R.color.light_gray_bg_color));
                    }
                    resetState().notifyDataSetChanged();
                    stopXListLoading();
                    getProgressBar().setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int i, int i2) {
        showRequestError(request, bundle, i, i2);
        // Besides showing the error, the running pull animation and the progress bar are stopped
        // so the list is usable again.
        stopXListLoading();
        getProgressBar().setVisibility(View.GONE);
    }
}
