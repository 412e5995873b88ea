/*
 * Lets the user pick an entity for a segment to be referred to, then opens the publish page with
 * both. The list fills from getPublishableEntities in pages of 100, and the answers arrive in
 * onRequestFinished under type 14036. An entity is chosen either by tapping a row, which
 * EntityReferItemClickListener handles, or through the search page opened from the non-focusable
 * search bar and answered in onActivityResult. Both paths store selectedEntity and pass it,
 * together with the segmentProfile that onCreate reads from the arguments, under the same two
 * bundle keys.
 */
package com.zendarel.ta.biz.followed.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EntityAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.editor.PublishSegmentFragment;
import com.zendarel.ta.biz.search.EntitySearchFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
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
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.ArrayList;

public class EntityReferFragment extends XListFragment implements View.OnClickListener,
        RequestManager.RequestListener {

    protected LinearLayout searchBar;
    protected ClearEditText searchEdit;

    /**
     * Read from the "segment_profile" argument in onCreate and forwarded as
     * "quote_segment_profile"; the fragment needs arguments, because getArguments returns null
     * otherwise and the read would throw.
     */
    SegmentProfile segmentProfile;
    /**
     * The last chosen entity, set by the row click listener or by onActivityResult just before the
     * publish page opens.
     */
    EntitySimpleProfile selectedEntity;

    @Override
    protected ListDataAdapter getAdapter() {
        // Returns the same lazily built EntityAdapter that the list view is given, so the base
        // class and this fragment work on one instance.
        return resetState();
    }

    // fragment creation
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        segmentProfile = getArguments().getParcelable("segment_profile");
    }

    // view creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and header setup run only on the first call; later calls reuse contentView, so
        // the search header is not added a second time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.header_listview_layout, container, false);

            searchBar = (LinearLayout) inflater
                    .inflate(R.layout.edittext_search_bar_layout, null);
            searchEdit = (ClearEditText) searchBar.findViewById(R.id.filter_edit);
            searchEdit.setOnClickListener(this);
            // Because the field cannot take focus, a tap raises onClick and opens the search page
            // instead of bringing up the soft keyboard.
            searchEdit.setFocusable(false);
            searchEdit.setHint(getResources().getString(R.string.search_Ta_hind));

            // The header is added before setAdapter, which ListView requires on older Android
            // versions; row positions then shift by the header count, which
            // EntityReferItemClickListener subtracts.
            getListView().addHeaderView(searchBar);

            getListView().setAdapter(resetState());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // view created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_refer_segment_to_entity));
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

            // Child views inside the rows get focus first, and the list itself takes focus only
            // when none of them want it.
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(true);
            ((XListView) listView).setXListViewListener(this);

            // EntityReferItemClickListener reads this listView field directly, so it depends on
            // the field being set here.
            listView.setOnItemClickListener(new EntityReferItemClickListener(this));
        }
        return listView;
    }

    /**
     * Creates the EntityAdapter on the first call and returns it on every call; it never clears
     * items, which only onRequestFinished does when the offset is 0 or less.
     */
    protected EntityAdapter resetState() {
        if (adapter == null) {
            adapter = new EntityAdapter(getActivity());
        }
        return (EntityAdapter) adapter;
    }

    /**
     * A response with exactly this many entities is taken to mean that more may follow, and it
     * turns pull-to-load back on.
     */
    @Override
    protected int getPageSize() {
        return 100;
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();

        Session session = SessionManager.getInstance().getSession();
        // Shows the centre spinner and fetches from offset 0, so the 14036 handler replaces the
        // list instead of adding to it.
        getProgressBar().setVisibility(View.VISIBLE);

        getApiClient().execute(
                ApiRequests.getPublishableEntities(session.sessionId, session.uid, 0, getPageSize()),
                this);
    }

    @Override
    protected void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        // The next page starts at the current item count; for example, with 100 items loaded the
        // offset is 100, so the response is appended and nothing is cleared.
        getApiClient().execute(
                ApiRequests.getPublishableEntities(session.sessionId, session.uid, getItemCount(),
                        getPageSize()), this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.filter_edit: {
                final Bundle newData = new Bundle();
                newData.putInt("search_scope", 3);
                newData.putBoolean("can_multi_page", true);
                newData.putBoolean("back_on_click", true);

                // Request code 1 is matched in onActivityResult to receive the chosen entity.
                ActivityLauncher.openForResult(this, EntitySearchFragment.class.getName(),
                        newData, 1);
            }

            break;
            default:

                // let parent handle the click events
                super.onClick(v);
                break;
        }
    }

    // result of the entity search
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen entity comes back in the result Intent under
                    // "entity_simple_profile"; when the result code is not RESULT_OK, nothing
                    // opens.
                    selectedEntity = data.getParcelableExtra("entity_simple_profile");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_simple_profile", selectedEntity);
                    bundle.putParcelable("quote_segment_profile", segmentProfile);

                    // Uses the same two keys as the row click listener, so both ways of choosing
                    // produce the same arguments for the publish page.
                    ActivityLauncher.open(getActivity(), PublishSegmentFragment.class.getName(), bundle);
                }
                break;

            default:
                break;
        }
    }

    // request succeeded
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // validate response
        StateCode stateCode = resultData.getParcelable(ResponseKeys.retCode);
        // When isSystemError returns false, the response is handled as a service error, and both
        // the pull spinner and the centre spinner stop; only a true result reaches the dispatch by
        // request type.
        if (stateCode.isSystemError() == false) {
            handleServiceError(request, resultData);
            stopXListLoading();
            getProgressBar().setVisibility(View.GONE);

        } else {
            SessionManager.getInstance().getSession();

            // dispatch event according to the request type
            int type = request.getRequestType();
            // The offset the request was built with is read back to tell a first page (0 or less,
            // which clears the list) from a later page (which is appended).
            int pager_offset = request.getInt("offset");
            switch (type) {
                case 14036: {
                    ArrayList<EntitySimpleProfile> entities = resultData.getParcelableArrayList("entities");

                    // Pull-to-load is switched off before the result is checked and turned on
                    // again only for a full page. For example, 100 entities turn it back on, while
                    // 37 leave it off and end paging.
                    setLoading(false);
                    ((XListView) getListView()).setPullLoadEnable(false);
                    if (pager_offset <= 0)
                        resetState().clearItems();

                    // A null list adds nothing and leaves paging off, but the spinners below still
                    // stop.
                    if (entities != null) {
                        resetState().addAllItems(entities);
                        resetState().notifyDataSetChanged();

                        if (entities.size() == getPageSize()) {
                            ((XListView) getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    stopXListLoading();
                    getProgressBar().setVisibility(View.GONE);
                }

                break;

                default:
                    break;
            }
        }
    }

    // request failed
    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        // Failures on both the first-page request and the next-page request end the same way: the
        // error is shown and both spinners stop, while the pull settings stay as they were.
        showRequestError(request, resultData, errorType, errorCode);

        stopXListLoading();
        getProgressBar().setVisibility(View.GONE);
    }

}
