/*
 * Shows the signed-in user's followed entities in a list that loads more when pulled, and lets the
 * user unfollow one. onResume requests the first page at offset 0, and onRefreshBlocked requests
 * the next page starting at the current item count. Both replies arrive in onRequestFinished,
 * which fills the FollowedEntityAdapter and turns pull-to-load on only when a full page came back.
 * The adapter's follow control calls onFollow, which opens a confirm dialog; its confirm button
 * runs UnfollowClickListener, and the type 24002 reply removes that entity locally and drops
 * cached responses for types 24005 and 24007.
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.FollowedEntityAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.search.EntitySearchFragment;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的实体列表
 */
public class FollowedEntitiesFragment extends XListFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        FollowedEntityAdapter.OnFollowListener,
        RequestManager.RequestListener {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // contentView survives view recreation, so inflating the layout and wiring the click
        // listeners happen only the first time and later calls reuse the same view tree.
        if (contentView == null) {
            // 实体列表
            contentView = layoutInflater.inflate(R.layout.fragment_followed_entities_layout, container, false);
            // btn_left takes the default branch; the search box opens the entity search.
            contentView.findViewById(R.id.btn_left).setOnClickListener(this);
            contentView.findViewById(R.id.filter_edit).setOnClickListener(this);
        }
        return super.onCreateView(layoutInflater, container, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 标题
        setTitle2(getString(R.string.title_followed_entity_list));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 加载关注的实体
        Session session = SessionManager.getInstance().getSession();
        // Runs on every resume, so returning from an entity or search screen reloads page one;
        // because the offset is 0, the reply clears the adapter before adding items and does not
        // duplicate rows.
        getApiClient().execute(ApiRequests.getFollowedEntities(session.sessionId, session.uid, 0, getPageSize()), this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected ProgressBar getProgressBar(){
        // The lookup reads contentView, so it only works after onCreateView has inflated the
        // layout; the result is cached for later calls.
        if(progressBar == null){
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The search box acts as a button that opens EntitySearchFragment with scope 0; every
            // other id, btn_left included, is passed to the superclass.
            case R.id.filter_edit: {
                Bundle bundle = new Bundle();
                bundle.putInt("search_scope", 0);
                ActivityLauncher.open(getActivity(), EntitySearchFragment.class.getName(), bundle);
                break;
            }
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected ListView getListView() {
        // Both pull gestures start disabled; onRequestFinished turns pull-to-load on only after a
        // full page arrives.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView)listView).setPullLoadEnable(false);
            ((XListView)listView).setPullRefreshEnable(false);
            ((XListView)listView).setXListViewListener(this);
            listView.setOnItemClickListener(this);
            // A ListView keeps a single item-click listener, so this call replaces the one set on
            // the line above, and row taps reach FollowedEntityClickListener instead of this
            // class's empty onItemClick.
            listView.setOnItemClickListener(new FollowedEntityClickListener(this));
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter(){
        if(adapter == null){
            // The adapter is created once, gets this fragment as its follow listener, and is bound
            // to the list; calling getListView here also runs that method's one-time wiring if it
            // has not run yet.
            adapter = new FollowedEntityAdapter(getActivity());
            ((FollowedEntityAdapter)adapter).setFollowListener(this);
            getListView().setAdapter(adapter);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    protected void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        // The offset is the number of items already loaded. For example, with a page size of 20
        // and 40 rows shown, the request asks for items starting at 40.
        getApiClient().execute(ApiRequests.getFollowedEntities(session.sessionId, session.uid, getItemCount(), getPageSize()), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        // The progress bar is hidden before the state code is inspected, so it disappears on every
        // reply, including error replies.
        getProgressBar().setVisibility(View.GONE);
        StateCode stateCode = bundle.getParcelable(ResponseKeys.retCode);
        // When isSystemError() is true the reply is dispatched by request type; any other state
        // code goes to handleServiceError in the else branch.
        if (stateCode.isSystemError()) {
            // The offset echoed in the request decides whether this page replaces the list (offset
            // 0 or less) or is appended to it.
            int offset = request.getInt("offset");
            switch (request.getRequestType()) {
                case 24005:     // 关注的实体
                    ArrayList<EntitySimpleProfile> entities = bundle.getParcelableArrayList("entities");
                    // Loading state and pull-to-load are reset first and switched back on only for
                    // a full page. A null list therefore leaves pull-to-load off and the list as
                    // it was after the optional clear.
                    setLoading(false);
                    ((XListView)getListView()).setPullLoadEnable(false);
                    if (offset <= 0) getAdapter().clearItems();
                    if (entities != null) {
                        getAdapter().addAllItems(entities);
                        // A full page suggests more items may exist. With a page size of 20, 20
                        // returned entities keep pull-to-load on, while 7 returned entities turn
                        // it off.
                        if (entities.size() == getPageSize()) {
                            ((XListView)getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    getProgressBar().setVisibility(View.GONE);
                    stopXListLoading();
                    break;
                case 24002: { // 取消关注
                    ToastUtils.show(getActivity(), "已取消关注");
                    // Dropping these cached responses makes the next request of either type fetch
                    // fresh data rather than a result that still contains the unfollowed entity.
                    getApiClient().removeCache(24005);
                    getApiClient().removeCache(24007);
                    // 删除当前实体并且刷新实体列表
                    long eid = request.getLong("eid");
                    // The list is only edited locally when the request carried a positive eid;
                    // otherwise the rows stay until the next reload.
                    if (eid > 0) {
                        List<EntitySimpleProfile> entityProfiles = getAdapter().getItems();
                        if (entityProfiles != null && entityProfiles.size() > 0) {
                            for (EntitySimpleProfile item : entityProfiles) {
                                if (item.eid == eid) {
                                    // Only the first matching item is removed. The loop breaks
                                    // right after remove, so the for-each iterator never advances
                                    // over the changed list.
                                    entityProfiles.remove(item);
                                    getAdapter().notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            // The progress bar is hidden again and any running list animation is stopped, so a
            // failed page load does not leave a spinner behind.
            handleServiceError(request, bundle);
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
        }
    }

    @Override
    public void onFollow(View view, EntitySimpleProfile entityProfile) {
        // A tap on the follow control never unfollows directly; it always goes through the confirm
        // dialog.
        showUnfollowConfirm(entityProfile);
    }

    /**
     * 取消关注实体
     */
    private void showUnfollowConfirm(EntitySimpleProfile entityProfile) {
        String msg = getString(R.string.alert_title_unfollow_entity);
        // The confirm button is bound to this specific profile through UnfollowClickListener, and
        // its reply comes back to onRequestFinished as type 24002.
        getBaseActivity().getMenuDialog()
                .setMessage(msg)
                .setRightText(getString(R.string.label_confirm))
                .setRightClickListener(new UnfollowClickListener(this, entityProfile))
                .showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int i, int i2) {
        // For request-level failures the fragment shows the error and hides the progress bar.
        showRequestError(request, bundle, i, i2);
        getProgressBar().setVisibility(View.GONE);
    }
}
