package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.FriendWorldAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserWindowSummary;

import java.util.ArrayList;

/**
 * "People you may be interested in": the users the server recommends (11017 getRecommendZones,
 * near the last known location), each with its recommendation text and two of its entities.
 * Tapping a row opens that user's profile.
 */
public class RecommendUserFragment extends XListFragment
        implements AdapterView.OnItemClickListener, RequestManager.RequestListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_recommend_user_layout, container, false);
            getListView().setAdapter(getAdapter());
            loadPage(0);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.label_interested_friend));
    }

    @Override
    protected ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    protected ListView getListView() {
        // Load-more is turned on only after a full page arrives.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(false);
            ((XListView) listView).setXListViewListener(this);
            listView.setOnItemClickListener(this);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if (adapter == null) {
            adapter = new FriendWorldAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Two entities per user, as many as a row shows.
     */
    private void loadPage(int offset) {
        Session session = SessionManager.getInstance().getSession();
        getApiClient().execute(ApiRequests.getRecommendZones(session.sessionId, session.uid,
                LocationService.getInstance().location, 2, offset, getPageSize()), this);
    }

    @Override
    protected void onRefreshBlocked() {
        loadPage(getItemCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserWindowSummary summary = ((FriendWorldAdapter) getAdapter())
                .getSummary(position - listView.getHeaderViewsCount());
        Bundle args = new Bundle();
        args.putParcelable("user_profile", summary.user);
        ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), args);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
        StateCode stateCode = resultData.getParcelable(ResponseKeys.retCode);
        if (!stateCode.isSystemError()) {
            handleServiceError(request, resultData);
            return;
        }
        ArrayList<UserWindowSummary> users = resultData.getParcelableArrayList("user_windows");
        // Offset 0 is the first page, so it replaces the rows; a full page may have more behind it.
        if (request.getInt("offset") <= 0) {
            getAdapter().clearItems();
        }
        getAdapter().addAllItems(users);
        boolean more = users != null && users.size() == getPageSize();
        ((XListView) getListView()).setPullLoadEnable(more);
        setLoading(more);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
        showRequestError(request, resultData, statusCode, errorType);
    }
}
