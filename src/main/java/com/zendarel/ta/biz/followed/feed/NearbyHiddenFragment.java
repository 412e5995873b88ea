/*
 * Shows the hidden items around a location in a list and sends taps on their parts to other pages.
 * When a location is passed in the arguments, it queries getRealscenesNearby at once. Without one,
 * it asks LocationService for a fix and sends the query when LOCATION_UPDATE_SUCCESS arrives
 * through MessagePump. Results reach onRequestFinished as type 16011, which fills the adapter and,
 * on an empty result, shows a toast and leaves the page after two seconds. A background tap first
 * fetches the segment (type 15016) and then opens its detail page.
 */
package com.zendarel.ta.biz.followed.feed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.HiddenNearbyAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.detail.listeners.ScanEntityFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.entity.LocationPickerFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.lbs.Location;

import java.util.ArrayList;

public class NearbyHiddenFragment extends XListFragment implements
        View.OnClickListener, HiddenNearbyAdapter.HiddenItemListener, MessageHandler,
        RequestManager.RequestListener {
    /**
     * Holds only the list from the latest 16011 response, which replaces it each time; the adapter
     * keeps the full contents.
     */
    ArrayList<HiddenProfile> hiddenProfiles;
    /**
     * The search centre, which stays null until a location update arrives unless it is passed in
     * the arguments; once it is set, stopLoading sends the query directly instead of asking for a
     * fix.
     */
    private Location location;

    // fragment creation
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        location = getArguments().getParcelable("location");

        // Location updates are heard only without a given location: otherwise the map's own fix,
        // as back returns to it, would send a query whose answer comes after this page is gone.
        // Both registrations are undone in onDestroy by removeListenerFromAllTypes.
        if (location == null)
            MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);
        MessagePump.getInstance().addListener(Message2.MessageType.HIDDEN_ADD_SEG_SUCCESS, this);
    }

    // view creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once; later calls keep the same view, along with the list
        // and spinner that were found from it.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.nearby_hidden_list_layout, container, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // view created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2("附近的藏");
    }

    // fragment destruction
    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means a location update that arrives later no
        // longer reaches this fragment or starts a request.
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        super.onDestroy();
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
            // Pull-to-refresh and pull-to-load both start off; pull-to-load is turned on only
            // after a full page of 100 arrives in onRequestFinished.
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(false);
            ((XListView) listView).setXListViewListener(this);

            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            // listView is already assigned above, so the getListView call inside getAdapter
            // returns this view instead of coming back into this block.
            listView.setAdapter(getAdapter());
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if (adapter == null) {
            // The adapter reports row taps through HiddenItemListener, so this fragment receives
            // onNameClick, onAvatarClick and the other row callbacks below.
            adapter = new HiddenNearbyAdapter(getActivity(), getListView());
            ((HiddenNearbyAdapter) adapter).setItemListener(this);
        }
        return adapter;
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();

        // Without a location, only the spinner is shown and a fix is requested; handleMessage2
        // sends the query once the fix arrives.
        if (location == null) {
            getProgressBar().setVisibility(View.VISIBLE);
            LocationService.getInstance().requestLocation(getActivity());

        } else {
            getProgressBar().setVisibility(View.VISIBLE);
            // Bundle.getInt returns 0 when no radius was passed, and that 0 is sent unchanged.
            int radius = getArguments().getInt("radius");

            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(
                    ApiRequests.getRealscenesNearby(session.sessionId, session.uid, location, radius, 0),
                    this);
        }
    }

    @Override
    protected int getPageSize() {
        return 100;
    }

    @Override
    public void onRefreshBlocked() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        v.getId();

        // let parent handle the click events
        super.onClick(v);
    }

    // request succeeded
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // The spinner is hidden before the state check, so it stops for every finished response,
        // whether or not the response succeeded.
        getProgressBar().setVisibility(View.GONE);

        // validate response
        StateCode stateCode = resultData.getParcelable(ResponseKeys.retCode);
        // When isSystemError returns false, the response is handled as a service error and the
        // pull spinner stops, with no dispatch by request type.
        if (stateCode.isSystemError() == false) {
            handleServiceError(request, resultData);
            stopXListLoading();

        } else {
            // dispatch event according to the request type
            int type = request.getRequestType();
            switch (type) {
                case 16011:
                    // handle response and update UI
                    hiddenProfiles = resultData.getParcelableArrayList("nearby_hiddens");
                    // Paging is reset first and turned on again only when exactly 100 items
                    // arrive; for example, 12 items leave pull-to-load off.
                    setLoading(false);
                    ((XListView) getListView()).setPullLoadEnable(false);
                    // An offset of 0 or less marks a fresh query, so the old rows are dropped
                    // before the new ones are added.
                    if (request.getInt("offset") <= 0)
                        getAdapter().clearItems();
                    if (hiddenProfiles != null) {
                        getAdapter().addAllItems(hiddenProfiles);
                        if (hiddenProfiles.size() == getPageSize()) {
                            ((XListView) getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    ((XListView) getListView()).stopLoadMore();
                    // On a null or empty result the user sees a toast, and 2000 ms later
                    // BackPressRunnable presses back on the activity, which closes this page.
                    if (hiddenProfiles == null || hiddenProfiles.size() == 0) {
                        ToastUtils.show(getActivity(), "附近范围内没发现任何藏");
                        ThreadHelper.postDelayed(2000L, new BackPressRunnable(this));
                    }
                    break;

                case 15016:
                    SegmentProfile segmentProfile = resultData.getParcelable("segment_profile");
                    // A null profile opens nothing; otherwise the detail page receives the profile
                    // together with seg_from_out set to true.
                    if (segmentProfile != null) {
                        final Bundle newData = new Bundle();
                        newData.putParcelable("segment_profile", segmentProfile);
                        newData.putBoolean("seg_from_out", true);
                        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), newData);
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
        showRequestError(request, resultData, errorType, errorCode);

        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
    }

    @Override
    public void handleMessage2(Message2 msg, Bundle data) {
        switch (msg.type) {
            case LOCATION_UPDATE_SUCCESS:
                // The fix is stored in the field, so later stopLoading calls skip LocationService
                // and query around it; a null fix only hides the spinner and sends no query.
                location = data.getParcelable("location");
                if (location == null) {
                    getProgressBar().setVisibility(View.GONE);
                } else {
                    Session session = SessionManager.getInstance().getSession();
                    Logger.debug("lat, lng: ", location.latitude + "  " + location.longitude);
                    // The response reaches onRequestFinished as type 16011, the same type as the
                    // query that stopLoading sends.
                    getApiClient().execute(
                            ApiRequests.getRealscenesNearby(session.sessionId, session.uid, location, 0, getPageSize()),
                            this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNameClick(View v, int position, HiddenProfile hiddenProfile) {
        Bundle newData = new Bundle();
        newData.putParcelable("user_profile", hiddenProfile.creator);
        ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), newData);
    }

    @Override
    public void onAvatarClick(View v, int position, HiddenProfile hiddenProfile) {
        final Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", hiddenProfile.entity);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
    }

    @Override
    public void onAddressClick(View v, int position, HiddenProfile hiddenProfile) {
        Location hiddenLocation = hiddenProfile.location;
        // An item without a location opens nothing; otherwise the location picker receives the
        // coordinate type and both coordinates.
        if (hiddenLocation != null) {
            final Bundle newData = new Bundle();
            newData.putInt("coordinate_type", hiddenLocation.coordinateType);
            newData.putDouble("latitude", hiddenLocation.latitude);
            newData.putDouble("longitude", hiddenLocation.longitude);

            ActivityLauncher.open(getActivity(), LocationPickerFragment.class.getName(), newData);
        }
    }

    @Override
    public void onBackgroundClick(View v, int position, HiddenProfile hiddenProfile) {
        Session session = SessionManager.getInstance().getSession();
        // The response arrives in onRequestFinished as type 15016, which opens the segment
        // detail.
        getApiClient().execute(
                ApiRequests.getSegProfile(session.sessionId, session.uid, hiddenProfile.hid), this);
    }

    @Override
    public void onScanClick(View v, int position, HiddenProfile hiddenProfile) {
        final Bundle newData = new Bundle();
        newData.putInt("scan_default_mode", 1);
        // The tips text is the discoverURL of the adapter item at the tapped position.
        HiddenProfile item = (HiddenProfile) getAdapter().getItem(position);
        newData.putString("scan_tips", item.discoverURL);

        ActivityLauncher.open(getActivity(), ScanEntityFragment.class.getName(), newData);
    }

    @Override
    public void onMoreClick(View v, int position, HiddenProfile hiddenProfile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item 0 is the complaint entry and item 1 is cancel; ComplainDialogListener acts only on
        // index 0, so choosing cancel just closes the dialog.
        builder.setItems(new String[]{
                        getString(R.string.complain),
                        getString(R.string.label_cancel)},
                new ComplainDialogListener(this, hiddenProfile));
        builder.show();
    }

}
