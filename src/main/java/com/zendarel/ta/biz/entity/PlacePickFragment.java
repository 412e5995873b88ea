/*
 * Screen for choosing a place entity (entity type 4) and returning it to the calling activity as
 * an "entity_simple_profile" extra. It lists entities near a Location taken from the arguments. If
 * the arguments have none, it asks LocationService and waits for a LOCATION_UPDATE_SUCCESS
 * message. Typing in the filter box switches to keyword search, and clearing it returns to the
 * nearby list. Responses reach onRequestFinished: 14055 reads "entities_nearby", and 18001 reads
 * the search processor's entity key. Both fill the EntitySearchAdapter. Tapping a row, returning
 * from the create or search screens, or clicking rl_place sets RESULT_OK and finishes the
 * activity.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EntitySearchAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.search.EntitySearchFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.search.EntitySearchProcessor;

import java.util.ArrayList;

public class PlacePickFragment extends XListFragment implements TextWatcher, View.OnClickListener,
												AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
                                                EntitySearchAdapter.OnEntityClickListener, MessageHandler, RequestManager.RequestListener {

    private TextView createView;

    private ClearEditText filterEdit;

    /**
     * Search centre. It stays null until the arguments or a location update supply it, and
     * searchNearby does nothing while it is null.
     */
    private Location location;

    /**
     * Latest filter text, refreshed on every edit. Both a fresh keyword search and paging read it.
     */
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = getArguments().getParcelable("location");
        // The listener is registered only when no location was passed in; onDestroy removes it
        // from all types.
        if (location == null) {
            MessagePump.getInstance().addListener(MessageType.LOCATION_UPDATE_SUCCESS, this);
            LocationService.getInstance().requestLocation(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while contentView is null, so a recreated view reuses the existing tree
        // without adding a second header or repeating the nearby search.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_nearby_entity_layout, null);
            filterEdit = (ClearEditText) contentView.findViewById(R.id.filter_edit);
            createView = (TextView) contentView.findViewById(R.id.tv_create);
            createView.setOnClickListener(this);
            contentView.findViewById(R.id.btn_left).setOnClickListener(this);
            filterEdit.addTextChangedListener(this);
            filterEdit.setOnEditorActionListener(this);

            RelativeLayout headerView = (RelativeLayout) inflater.inflate(R.layout.listview_ignore_place_item_layout, null);
            headerView.setOnClickListener(this);

            // The header goes in before the adapter, since older ListView versions reject
            // addHeaderView after setAdapter. getAdapter() sets the adapter once on first
            // creation, and the next line sets it again.
            getListView().addHeaderView(headerView);
            getListView().setAdapter(getAdapter());
            getListView().setHeaderDividersEnabled(false);

            // Requests anything only if the arguments held a location; otherwise handleMessage2
            // starts this search later.
            searchNearby();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_set_place));
        resetState();
    }

	@Override
	public void onDestroy() {
        // Removes this fragment from every message type, including the location listener added in
        // onCreate.
        MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

    private void resetState() {
        String hint = getString(R.string.hint_search_place);
        filterEdit.setHint(hint);
    }

    @Override
    protected ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    private void searchNearby() {
        if (location != null) {
            Session session = SessionManager.getInstance().getSession();
            getProgressBar().setVisibility(View.VISIBLE);
            // Nearby request for entity type 4 at offset 0 with count 100. The paging check in
            // onRequestFinished compares the result size with getPageSize(), not with 100.
            getApiClient().execute(ApiRequests.getNearbyEntities(session.sessionId, session.uid, 4, location, 0, 100), this);
        }
    }

    @Override
    public void onRefreshBlocked() {
        // Pulling to load more only continues a keyword search, with the current item count as
        // offset. With an empty keyword nothing is sent.
        if (!TextUtils.isEmpty(keyword)) {
            getProgressBar().setVisibility(View.VISIBLE);
            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.searchEntities(session.sessionId, session.uid, 2, keyword, location, new int[]{4},
                    getItemCount(), getPageSize()), this);
        }
    }

    @Override
    protected ListView getListView() {
        // Both pull gestures start disabled; onRequestFinished turns pull-load on when a full page
        // arrives.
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
            adapter = new EntitySearchAdapter(getActivity());
            ((EntitySearchAdapter) adapter).setClickListener(this);
            // The adapter's click listener is this fragment, so row taps arrive in onItemClick2.
            getListView().setAdapter(adapter);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-queries. Blank text, as judged by FileUtils.isBlank, clears the list and
        // reloads nearby places; any other text starts a keyword search at offset 0.
        keyword = filterEdit.getText().toString();
        if (FileUtils.isBlank(keyword)) {
            getAdapter().clearItems();
            getAdapter().notifyDataSetChanged();
            searchNearby();
        } else {
            searchByKeyword();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Toggles the soft keyboard and returns false, so the editor action is not consumed and
        // default handling still runs.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    private void searchByKeyword() {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(getActivity(), getString(R.string.empty_search_keyword));
        } else {
            getProgressBar().setVisibility(View.VISIBLE);
            Session session = SessionManager.getInstance().getSession();
            // Offset 0 makes onRequestFinished clear the adapter before adding results, so the new
            // search replaces the old list.
            getApiClient().execute(ApiRequests.searchEntities(session.sessionId, session.uid, 2, keyword, location, new int[]{4}, 0,
                    getPageSize()), this);
        }
    }

    @Override
    public void onItemClick2(View view, EntitySimpleProfile simpleProfile) {
        Intent data = new Intent();
        data.putExtra("entity_simple_profile", (Parcelable) simpleProfile);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
    
    @Override
    public void onEmptyClick(View view) {

    }

    /**
     * Passes the typed name to the creation screen when it is not blank; that screen's result
     * returns with request code 2.
     */
    private void startCreateEntity(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("entity_type", type);
        if (!FileUtils.isBlank(filterEdit.getText().toString())) {
            bundle.putString("entity_name", filterEdit.getText().toString());
        }
        ActivityLauncher.openForResult(this, CreateRelEntityFragment.class.getName(), bundle, 2);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_create:
            startCreateEntity(4);
			break;

        // Returns RESULT_OK with an intent that carries no entity_simple_profile extra.
        case R.id.rl_place:
            Intent data = new Intent();
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
            break;

		// Opens entity search limited to type 4, single page, 5 per page, closing on click. Its
		// result returns with request code 9.
		case R.id.filter_edit:
            Bundle args = new Bundle();
            args.putInt("search_scope", 0);
            args.putBoolean("can_multi_page", false);
            args.putBoolean("back_on_click", true);
            args.putBoolean("tail_add_entity", true);
            args.putIntArray("entity_types", new int[]{4});
            args.putInt("page_size", 5);
            ActivityLauncher.openForResult(this, EntitySearchFragment.class.getName(), args, 9);
            break;

		default:
			// Any other id, such as btn_left, goes to the base fragment's handler.
			super.onClick(view);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 9 (search) and 2 (create) both forward a returned profile as this screen's own
		// result. RESULT_OK without a profile leaves the picker open.
		switch (requestCode) {
            case 9:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    EntitySimpleProfile simpleProfile = data.getParcelableExtra("entity_simple_profile");
                    if (simpleProfile != null) {
                        Intent intent = new Intent();
                        intent.putExtra("entity_simple_profile", (Parcelable) simpleProfile);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
                break;

            default:
                break;
		}
	}

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        StateCode code = data.getParcelable(ResponseKeys.retCode);
        // A true isSystemError() leads to filling the list; a false one goes to
        // handleServiceError.
        if (code.isSystemError()) {
            // The request's offset decides whether results replace or extend the list: zero or
            // less clears the adapter first.
            int offset = request.getInt("offset");
            switch (request.getRequestType()) {
                case 14055:
                    ArrayList<EntitySimpleProfile> profiles = data.getParcelableArrayList("entities_nearby");
                    setLoading(false);
                    ((XListView) getListView()).setPullLoadEnable(false);
                    if (offset <= 0) {
                        getAdapter().clearItems();
                    }
                    if (profiles != null) {
                        getAdapter().addAllItems(profiles);
                        // Pull-load is turned back on only for a full page. With a page size of
                        // 20, for example, 20 results allow loading more and 19 do not.
                        if (profiles.size() == getPageSize()) {
                            ((XListView) getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    getProgressBar().setVisibility(View.GONE);
                    stopXListLoading();
                    break;

                case 18001:

                    ArrayList<EntitySimpleProfile> list = data.getParcelableArrayList(EntitySearchProcessor.entitiesKey);

                    setLoading(false);
                    ((XListView) getListView()).setPullLoadEnable(false);
                    // Same replace-or-append rule as the nearby branch, applied to keyword search
                    // results.
                    if (offset <= 0) {
                        getAdapter().clearItems();
                    }
                    if (list != null) {
                        getAdapter().addAllItems(list);
                        if (list.size() == getPageSize()) {
                            ((XListView) getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    getProgressBar().setVisibility(View.GONE);
                    stopXListLoading();
                    break;
            }
            
        } else {
            // On the error branch the list is left as it was; only the loading indicators are
            // stopped.
            handleServiceError(request, data);
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
        }
    }

	@Override
	public void onRequestError(Request request, Bundle data, int statusCode, int responseCode) {
		// A transport-level failure also stops both loading indicators so the screen is not left
		// spinning.
		showRequestError(request, data, statusCode, responseCode);
        stopXListLoading();
        getProgressBar().setVisibility(View.GONE);
	}

    @Override
    public void handleMessage2(Message2 msg, Bundle data) {
        switch (msg.type) {
            case LOCATION_UPDATE_SUCCESS:
                // The listener stays registered until onDestroy, so each later location update
                // stores the new location and re-runs the nearby search.
                location = data.getParcelable("location");
                searchNearby();
                break;

            default:
                break;
        }
    }

}
