/*
 * Lets the user pick an entity to relate to the given entity, from relatable entities fetched page
 * by page from the server. A list tap, a search pick (request code 1) or a newly created entity
 * (request code 2) is returned to the caller as an EntityRelatedEntityProfile under
 * "entity_profile", and then the activity finishes. The search bar header opens
 * EntitySearchFragment filtered by the entity's subType, and the right button opens a creation
 * screen. stopLoading fetches from offset 0, onRefreshBlocked fetches from the current item count,
 * and onRequestFinished uses the page size to decide whether more can load.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EntityAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.search.EntitySearchFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntityRelatedEntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.util.ArrayList;

public class RelatedEntitySearchFragment extends XListFragment implements View.OnClickListener, RequestManager.RequestListener {

    /**
     * Read from the arguments in onCreate; its eid, name and subType drive the requests, title,
     * hints and search filters.
     */
    private EntitySimpleProfile entitySimpleProfile;
    protected LinearLayout searchBarLayout;
    protected ClearEditText searchEdit;
    /**
     * Copy of entitySimpleProfile.eid, used as the entity id in every relatable-entities request.
     */
    private long entityId;
    /**
     * Made visible only when the first page leaves the list empty.
     */
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().setLoadingVisible(false);
        entitySimpleProfile = (EntitySimpleProfile) getArguments().getParcelable("entity_simple_profile");
        entityId = entitySimpleProfile.eid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(contentView == null) {
            // Inflated with a null parent, so the layout root's layout parameters are not applied.
            contentView = inflater.inflate(R.layout.header_listview_layout, null);
            emptyView = (TextView) contentView.findViewById(R.id.tv_empty);
            emptyView.setText(getString(R.string.empty_related_entity));

            searchBarLayout = (LinearLayout) inflater.inflate(R.layout.edittext_search_bar_layout, null);
            searchEdit = (ClearEditText) searchBarLayout.findViewById(R.id.filter_edit);
            searchEdit.setHint(getResources().getString(R.string.search_Ta_hind));
            // The field is not focusable, so a tap fires onClick and opens the separate search
            // screen instead of accepting typed text here.
            searchEdit.setFocusable(false);
            searchEdit.setOnClickListener(this);
            // The header is added before setAdapter, which older Android ListView versions
            // require. It also shifts item positions, which the item click listener corrects for.
            getListView().addHeaderView(searchBarLayout);
            getListView().setAdapter(getAdapter());
            getListView().setOnItemClickListener(new RelatedEntityItemClickListener(this));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2("与" + entitySimpleProfile.name + "相关");
        // resetState needs searchEdit, which exists only after onCreateView has run.
        resetState();
    }

    private void resetState() {
        String hint = getString(R.string.hint_search_entity_default);
        // SubTypes 2, 3 and 4 get specific hints; any other value keeps the default search hint.
        switch (entitySimpleProfile.subType) {
            case 2:
                hint = getString(R.string.relate_ta_tour);
                break;
            case 3:
                hint = getString(R.string.hint_search_book);
                break;
            case 4:
                hint = getString(R.string.hint_search_music);
                break;
        }
        searchEdit.setHint(hint);
    }

    @Override
    protected ProgressBar getProgressBar() {
        if(progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    /**
     * Starts the first page: after the base class stops loading, it shows the center progress bar
     * and requests from offset 0, which makes onRequestFinished clear the adapter before adding
     * the results.
     */
    @Override
    protected void stopLoading() {
        super.stopLoading();
        Session session = SessionManager.getInstance().getSession();
        getProgressBar().setVisibility(View.VISIBLE);
        getApiClient().execute(ApiRequests.getSegRelatableEntities(session.sessionId, session.uid, entityId, 0, getPageSize()), this);
    }

    @Override
    protected ListView getListView() {
        if(listView == null) {
            // Pull-to-refresh is enabled from the start, while loading more is enabled only after
            // a full page arrives.
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(true);
            ((XListView) listView).setXListViewListener(this);
            // FOCUS_AFTER_DESCENDANTS lets child views take focus first; the list gets focus only
            // if none of them wants it.
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if(adapter == null) {
            adapter = new EntityAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * type is the entity type passed to the creation screen. The search field's text goes along as
     * entity_name only when it is not blank, and the result returns with request code 2.
     */
    private void startEntityTypeSearch(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("entity_type", type);
        if(!FileUtils.isBlank(searchEdit.getText().toString())) {
            bundle.putString("entity_name", searchEdit.getText().toString());
        }
        ActivityLauncher.openForResult(this, CreateRelEntityFragment.class.getName(), bundle, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_edit:
                Bundle bundle = new Bundle();
                bundle.putInt("search_scope", 0);
                bundle.putBoolean("can_multi_page", false);
                bundle.putBoolean("back_on_click", true);
                bundle.putBoolean("tail_add_entity", true);
                // Maps the entity's subType to the types the search may return: 2 gives {4}, 4
                // gives {7, 8}, 3 gives {6}. Any other subType sends no entity_types key.
                if(entitySimpleProfile.subType == 2) {
                    bundle.putIntArray("entity_types", new int[]{4});
                }else if(entitySimpleProfile.subType == 4) {
                    bundle.putIntArray("entity_types", new int[]{7, 8});
                }else if(entitySimpleProfile.subType == 3) {
                    bundle.putIntArray("entity_types", new int[]{6});
                }
                // The search screen gets pages of five in single-page mode, and its pick returns
                // with request code 1.
                bundle.putInt("page_size", 5);
                ActivityLauncher.openForResult(this, EntitySearchFragment.class.getName(), bundle, 1);
                break;
            case R.id.btn_right:
                // The same subType mapping as the search filter, except that subType 4 creates
                // type 8 only. Other subTypes open CreateEntityTypeFragment without waiting for a
                // result.
                switch (entitySimpleProfile.subType) {
                    case 2:
                        startEntityTypeSearch(4);
                        break;
                    case 3:
                        startEntityTypeSearch(6);
                        break;
                    case 4:
                        startEntityTypeSearch(8);
                        break;
                    default:
                        ActivityLauncher.open(getActivity(), CreateEntityTypeFragment.class.getName(), null);
                        break;
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
            case 2:
                if(resultCode == Activity.RESULT_OK) {
                    // Search and creation both return the entity under entity_simple_profile. A
                    // missing profile or a cancelled result leaves this screen open.
                    EntitySimpleProfile simpleProfile = data.getParcelableExtra("entity_simple_profile");
                    if(simpleProfile != null) {
                        Intent intent = new Intent();
                        EntityRelatedEntityProfile relatedProfile = new EntityRelatedEntityProfile();
                        relatedProfile.relatedEntity = simpleProfile;
                        intent.putExtra("entity_profile", relatedProfile);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle responseData) {
        // When isSystemError() returns false, the response goes to handleServiceError and the
        // loading indicators are cleared. Otherwise, request type 14052 carries a page of
        // relatable entities.
        StateCode stateCode = responseData.getParcelable(ResponseKeys.retCode);
        if(!stateCode.isSystemError()) {
            handleServiceError(request, responseData);
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
        } else {
            final int requestType = request.getRequestType();
            switch(requestType) {
                case 14052:
                    ArrayList<EntitySimpleProfile> relateEntiries = responseData.getParcelableArrayList("seg_relatable_entities");
                    // Loading and pull-load are switched off first and switched back on only for a
                    // full page. With a page size of 10, a reply of 10 items allows another page
                    // through onRefreshBlocked, while a reply of 7 ends paging.
                    setLoading(false);
                    ((XListView) getListView()).setPullLoadEnable(false);
                    // The offset is read back from the request. Zero or below marks a first page,
                    // so earlier items are cleared before the new ones are appended.
                    int offset = request.getInt("offset");
                    if(offset <= 0) {
                        getAdapter().clearItems();
                    }
                    if(relateEntiries != null) {
                        getAdapter().addAllItems(relateEntiries);
                        if(relateEntiries.size() == getPageSize()) {
                            ((XListView) getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    // The empty view shows only when a first-page request leaves the adapter
                    // empty. The list background switches between white for the empty state and
                    // light gray otherwise.
                    if(offset == 0 && getAdapter().getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        getListView().setBackgroundColor(getResources().getColor(R.color.white_color));
                    }else {
                        emptyView.setVisibility(View.GONE);
                        getListView().setBackgroundColor(getResources().getColor(R.color.light_gray_bg_color));
                    }
                    getAdapter().notifyDataSetChanged();
                    getProgressBar().setVisibility(View.GONE);
                    stopXListLoading();
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle responseData, int failureMessageId, int responseCode) {
        showRequestError(request, responseData, failureMessageId, responseCode);
        // Errors also stop the pull-to-refresh animation and hide the progress bar, so no spinner
        // is left running.
        stopXListLoading();
        getProgressBar().setVisibility(View.GONE);
    }

    @Override
    public void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        getApiClient().execute(ApiRequests.getSegRelatableEntities(session.sessionId, session.uid, entityId, getItemCount(), getPageSize()), this);
    }
}
