/*
 * Shows the users who liked one segment in a pull-to-refresh list, fetched in pages of 20.
 * stopLoading requests offset 0, and onRefreshBlocked requests the next page from the current item
 * count; both replies reach onRequestFinished. There an offset of 0 or less clears the adapter
 * before the page is appended, and load-more is turned on only when a full page arrived. A request
 * error on the likers request closes the screen through onBackPressed.
 */
package com.zendarel.ta.biz.followed.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SegmentLikerAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.entity.action.LikersLoader;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

public class UserLikeFragment extends XListFragment implements RequestManager.RequestListener {

    /**
     * Both stay -1 until onCreate reads eid and sid from the arguments.
     */
    private long eventId = -1;
    private long segmentId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getArguments().getLong("eid");
        segmentId = getArguments().getLong("sid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once; the getListView call also wires the pull listener and the row click
        // listener.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.header_listview_layout, container, false);
            getListView().setAdapter(getAdapter());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_they_like));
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
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(true);
            ((XListView) listView).setXListViewListener(this);
            listView.setOnItemClickListener(new UserItemClickListener(this));
            listView.setFocusable(false);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SegmentLikerAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
        // The center progress bar shows while the first page loads, and the reply or error hides
        // it.
        getProgressBar().setVisibility(View.VISIBLE);
        Session session = SessionManager.getInstance().getSession();
        // Offset 0 marks a first page, whose reply clears the list.
        getApiClient().execute(ApiRequests.getSegLikers(session.sessionId, session.uid, eventId, segmentId, 0, getPageSize()), this);
    }

    @Override
    protected int getPageSize() {
        // A reply holding exactly this many items turns load-more on.
        return 20;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        if (!((StateCode) resultData.getParcelable(ResponseKeys.retCode)).isSystemError()) {
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
            handleServiceError(request, resultData);
            switch (request.getRequestType()) {
                case 15006:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
            return;
        }

        switch (request.getRequestType()) {
            case 15006:
                ArrayList<UserSimpleProfile> profiles = resultData.getParcelableArrayList(LikersLoader.likersKey);
                // Load-more is reset to off first, so that only a full page turns it back on.
                setLoading(false);
                ((XListView) getListView()).setPullLoadEnable(false);
                // a first page replaces the current items
                if (request.getInt("offset") <= 0) {
                    getAdapter().clearItems();
                }
                if (profiles != null) {
                    getAdapter().addAllItems(profiles);
                    // A short page ends paging; for example, pages of 20 and then 7 leave 27 rows
                    // with load-more off.
                    if (profiles.size() == getPageSize()) {
                        ((XListView) getListView()).setPullLoadEnable(true);
                        setLoading(true);
                    }
                }
                getAdapter().notifyDataSetChanged();
                getProgressBar().setVisibility(View.GONE);
                stopXListLoading();
                break;

        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int errorSub) {
        showRequestError(request, resultData, errorCode, errorSub);
        // Progress and pull states are reset so that the list does not stay in its loading state.
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
        switch (request.getRequestType()) {
            case 15006:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        // The next page starts at the current item count, for example offset 20 after one full
        // page.
        getApiClient().execute(ApiRequests.getSegLikers(session.sessionId, session.uid, eventId, segmentId, getItemCount(), getPageSize()), this);
    }
}
