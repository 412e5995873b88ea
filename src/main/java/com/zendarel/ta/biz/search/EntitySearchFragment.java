/*
 * Searches entities of the types passed in the fragment arguments and lists the results page by
 * page in a pull-to-load list. onCreate reads the paging and type options and subscribes to
 * location updates. Those updates fill the location that each search request and the create screen
 * carry. onKeywordCleared starts a search at offset 0 and onRefreshBlocked asks for the next page
 * at the current item count; the replies reach onRequestFinished, which hands them to
 * showEntities. A tapped row is either returned to the caller or opened in its detail screen, and
 * a tap on the empty view opens a create screen whose OK result is passed back to the caller.
 */
package com.zendarel.ta.biz.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EntitySearchAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.SearchFragment;
import com.zendarel.ta.biz.entity.CreateRelEntityFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.search.EntitySearchProcessor;

import java.util.ArrayList;
import java.util.List;

public class EntitySearchFragment extends SearchFragment implements
        EntitySearchAdapter.OnEntityClickListener, MessageHandler,
        RequestManager.RequestListener {

    /**
     * Page size from the arguments; zero or a negative value makes getPageSize fall back to 20.
     */
    private int pageSize;
    /**
     * When true, showEntities asks the adapter to show its load-more row after every reply.
     */
    private boolean tailAddEntity;
    /**
     * A full page can turn pull-to-load on only when this is true; otherwise the list never goes
     * past one page.
     */
    private boolean canMultiPage;
    /**
     * The whole array is sent with every search, but only its first element decides the hint, the
     * empty view and whether a location is requested.
     */
    private int[] entityTypes;
    private Location location;

    /**
     * Stays 0 when the arguments are missing or hold no types, which gives the default hint and no
     * location request.
     */
    private int entityType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageSize = getArguments().getInt("page_size");
            tailAddEntity = getArguments().getBoolean("tail_add_entity");
            canMultiPage = getArguments().getBoolean("can_multi_page");
            entityTypes = getArguments().getIntArray("entity_types");
            if (entityTypes != null && entityTypes.length > 0) {
                entityType = entityTypes[0];
            }
        }
        // Registered here so that location is filled as soon as an update arrives; onDestroy
        // removes this fragment from every message type.
        MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // place searches need the current location
        if (entityType == 4) {
            LocationService.getInstance().requestLocation(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initSearchViews() {
        super.initSearchViews();
        String hint = getString(R.string.hint_search_entity_default);
        // Example: a first type of 7 or 8 gives the music hint, 4 the place hint, and any type
        // outside 4, 6, 7 and 8 keeps the default hint.
        switch (entityType) {
            case 4:
                hint = getString(R.string.hint_search_place);
                break;
            case 6:
                hint = getString(R.string.hint_search_book);
                break;
            case 7:
            case 8:
                hint = getString(R.string.hint_search_music);
                break;
        }
        searchEdit.setHint(hint);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the superclass teardown runs.
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        super.onDestroy();
    }

    @Override
    protected ListDataAdapter getAdapter() {
        // Built once and then reused. Every scope gets the same EntitySearchAdapter, which takes
        // the first entity type for its empty view and reports row and empty clicks to this
        // fragment.
        if (adapter == null) {
            switch (searchScope) {
                default:
                    adapter = new EntitySearchAdapter(getActivity());
                    ((EntitySearchAdapter) adapter).setEmptyType(entityType);
                    ((EntitySearchAdapter) adapter)
                            .setClickListener(this);
                    break;
            }
        }
        return adapter;
    }

    @Override
    public int getPageSize() {
        // Example: a page_size argument of 15 gives 15, and a missing argument reads as 0 and
        // gives 20.
        return pageSize > 0 ? pageSize : 20;
    }

    @Override
    public void onKeywordCleared() {
        Session session = SessionManager.getInstance().getSession();
        // Starts over at offset 0, so showEntities clears the list when the reply comes. location
        // is still null if no update has arrived yet.
        getApiClient().execute(
                ApiRequests.searchEntities(session.sessionId, session.uid, searchScope,
                        keyword, location, entityTypes, 0, getPageSize()),
                this);
    }

    @Override
    protected void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        // The offset is the number of items already listed, so after two pages of 20 it asks from
        // 40 and the reply is appended.
        getApiClient().execute(
                ApiRequests.searchEntities(session.sessionId, session.uid, searchScope,
                        keyword, location, entityTypes, getItemCount(),
                        getPageSize()), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        StateCode sc = resultData.getParcelable(ResponseKeys.retCode);
        // A true isSystemError() result is the path that reads the entity list. Any other status
        // stops the progress bar and the pull-to-load animation and goes to handleServiceError.
        if (sc.isSystemError()) {
            // The offset is read back from the request that was sent, and showEntities uses it to
            // choose between replacing and appending.
            final int offset = request.getInt("offset");
            switch (request.getRequestType()) {
                case 18001:

                    ArrayList<EntitySimpleProfile> entities = resultData
                            .getParcelableArrayList(EntitySearchProcessor.entitiesKey);
                    showEntities(offset, entities);
                    break;
            }
        } else {
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
            handleServiceError(request, resultData);
            return;
        }
    }

    private void showEntities(final int offset,
            List<EntitySimpleProfile> entities) {
        // Loading and pull-to-load are switched off first; they are turned back on below only when
        // another page may exist.
        setLoading(false);
        ((XListView) getListView()).setPullLoadEnable(false);
        if (offset <= 0) {
            getAdapter().clearItems();
        }
        ((EntitySearchAdapter) adapter).setLoadMoreVisible(tailAddEntity);
        if (entities != null) {
            getAdapter().addAllItems(entities);
            // Example with a page size of 20: 20 entities enable pull-to-load for the next page,
            // while 7 mean the end was reached and it stays off.
            if (canMultiPage && entities.size() == getPageSize()) {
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
        // Failures end both the progress bar and the pull-to-load animation, so the list does not
        // stay busy.
        showRequestError(request, resultData, errorType, errorCode);
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
    }

    @Override
    public void handleMessage2(Message2 message, Bundle data) {
        switch (message.type) {
            case LOCATION_UPDATE_SUCCESS:
                // Overwritten by each update, so the next search and the create screen use the
                // most recent location.
                location = data.getParcelable("location");
                break;
        }
    }

    @Override
    public void onItemClick2(View view, EntitySimpleProfile entity) {
        // When backOnClick is set, the entity goes back to the caller as the activity result and
        // the screen closes; otherwise its detail screen opens.
        if (backOnClick) {
            Intent intent = new Intent();
            intent.putExtra("entity_simple_profile",
                    (Parcelable) entity);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            
        } else {
            Bundle args = new Bundle();
            args.putParcelable("entity_simple_profile", entity);
            ActivityLauncher.open(getActivity(),
                    EntityFragment.class.getName(),
                    args);
        }
    }

    @Override
    public void onEmptyClick(View view) {
        Bundle args = new Bundle();
        args.putInt("entity_type", entityType);
        // The typed text is passed as the prefilled name only when it is not blank.
        if (FileUtils.isBlank(searchEdit.getText().toString()) == false) {
            args.putString("entity_name", searchEdit.getText()
                    .toString());
        }
        if (location != null) {
            args.putParcelable("location", location);
        }
        // Request code 1 is the one onActivityResult checks.
        ActivityLauncher.openForResult(this, CreateRelEntityFragment.class
                .getName(), args, 1);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A successful create is forwarded unchanged as this screen's own result, so the
                // caller receives the create screen's data. Any other result leaves this screen
                // open.
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
                break;
        }

    }
}
