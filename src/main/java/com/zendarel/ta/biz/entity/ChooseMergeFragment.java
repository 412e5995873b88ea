/*
 * Lets the user choose a target entity, then asks the server either to merge the source entity
 * into it or, when mode is 2, to move segment sid to it. The list shows publishable entities
 * fetched in pages of 100, with EntityPickItemClickListener on its rows. Tapping the search bar
 * opens EntitySearchFragment for a result, and onActivityResult turns the chosen profile into the
 * merge or move request. onRequestFinished dispatches on request type. The list reply fills the
 * adapter, while the two action replies drop cached newest-segment pages for both entities, post
 * ENTITY_MOVE_SUCCESS, show a toast and go back.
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

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EntityAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.search.EntitySearchFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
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

public class ChooseMergeFragment extends XListFragment implements
		View.OnClickListener, RequestManager.RequestListener {

	/**
	 * Entity passed in the "entity_simple_profile" argument; its eid is the merge source and the
	 * key of the first cache entry dropped on success.
	 */
	EntitySimpleProfile sourceProfile;
	/**
	 * Profile returned by the search screen; only its eid is sent to the server.
	 */
	EntitySimpleProfile targetProfile;

	protected LinearLayout searchBar;

	protected ClearEditText filterEdit;
	/**
	 * Read from the "identity" argument, default 4; only 1, 2 and 3 let a search result send a
	 * request.
	 */
	int identity;
	/**
	 * Segment id from the "sid" argument, used only by the mode 2 move request.
	 */
	long sid=0;
	/**
	 * 1 (the default) sends a merge application and 2 sends a segment move; any other value also
	 * takes the merge path.
	 */
	public int mode =1;
	
	@Override
	protected ListDataAdapter getAdapter() {
		// Hands the base class the same lazily created EntityAdapter that onCreateView sets on the
		// list, so both work on one set of items.
		return resetState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.identity = getArguments().getInt("identity", 4);
		sourceProfile = getArguments().getParcelable(
				"entity_simple_profile");
		mode =getArguments().getInt("mode",1);
		sid=getArguments().getLong("sid",0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only once and reused if the fragment's view is recreated, so the
		// search header is not added twice.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.header_listview_layout,
					container, false);

			searchBar = (LinearLayout) inflater.inflate(
					R.layout.edittext_search_bar_layout, null);
			filterEdit = (ClearEditText) searchBar
					.findViewById(R.id.filter_edit);
			filterEdit.setOnClickListener(this);
			// Not focusable, so a tap reaches onClick and opens the search screen instead of the
			// keyboard.
			filterEdit.setFocusable(false);
			filterEdit.setHint(getResources().getString(R.string.search_Ta_hind));
			// getListView looks the list up in contentView, so it must run after the inflation
			// above.
			getListView().addHeaderView(searchBar);
			getListView().setAdapter(resetState());
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 设置标题
		setTitle2(getString(R.string.title_choose_merge_entites));
	}

	@Override
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) contentView
					.findViewById(R.id.center_progressbar);
		}
		return progressBar;
	}

	@Override
	protected ListView getListView() {
		// Set up on first use: pull-to-refresh is on, and load-more stays off until a full page
		// arrives in onRequestFinished.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.list_view);
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			((XListView) listView).setPullLoadEnable(false);
			((XListView) listView).setPullRefreshEnable(true);
			((XListView) listView).setXListViewListener(this);
			listView.setOnItemClickListener(new EntityPickItemClickListener(
					this));
		}
		return listView;
	}

	/**
	 * Creates the adapter on the first call and returns the same instance afterward; the cast
	 * relies on adapter holding an EntityAdapter.
	 */
	protected EntityAdapter resetState() {
		if (adapter == null) {
			adapter = new EntityAdapter(getActivity());
		}
		return (EntityAdapter) adapter;
	}

	@Override
	protected int getPageSize() {
		// A reply holding exactly this many entities is taken as a sign that more may follow.
		return 100;
	}

	@Override
	protected void stopLoading() {
		super.stopLoading();
		// Requests the first page (offset 0) and shows the center spinner until a reply or an
		// error hides it.
		Session session = SessionManager.getInstance().getSession();
		getProgressBar().setVisibility(View.VISIBLE);
		getApiClient().execute(
				ApiRequests.getPublishableEntities(session.sessionId,
						session.uid, 0, getPageSize()),
				this);
	}

	@Override
	protected void onRefreshBlocked() {
		Session session = SessionManager.getInstance().getSession();
		// Asks for the page that starts after the items already loaded; e.g. with 100 items shown
		// the offset is 100.
		getApiClient().execute(
				ApiRequests.getPublishableEntities(session.sessionId,
						session.uid, getItemCount(), getPageSize()), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_edit:
			Bundle bundle = new Bundle();
			bundle.putInt("search_scope", 2);
			bundle.putBoolean("can_multi_page", true);
			bundle.putBoolean("back_on_click", true);
			// Request code 1 is the case matched in onActivityResult.
			ActivityLauncher.openForResult(this,
					EntitySearchFragment.class.getName(), bundle, 1);
			break;
		default:
			// Other view ids fall back to the base class handler.
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// data is read without a null check, so a RESULT_OK return must carry an Intent.
			if (resultCode == Activity.RESULT_OK) {
				targetProfile = (EntitySimpleProfile) data
						.getParcelableExtra("entity_simple_profile");

				// Identity 4 (the default) and any value other than 1 to 3 ignore the pick.
				switch (identity) {
				case 1:
				case 2:
				case 3:
					Session session = SessionManager.getInstance().getSession();
					switch (mode) {
					case 2:
						// Moves segment sid to the picked entity; sourceProfile is not sent.
						getApiClient()
								.execute(ApiRequests.migrateSegment(session.sessionId, session.uid,sid,targetProfile.eid), this);
						break;
					default:
						// Applies to merge sourceProfile into the picked entity; if no profile
						// came in the arguments, reading its eid throws.
						getApiClient()
								.execute(ApiRequests.applyForMergingEntity(session.sessionId, session.uid,sourceProfile.eid,targetProfile.eid, null), this);
						break;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Every reply path reads retCode first, so each reply must carry it.
		StateCode sc = (StateCode) resultData
				.getParcelable(ResponseKeys.retCode);
		// Only the true branch dispatches on request type; otherwise handleServiceError takes the
		// reply and the pull state and spinner are reset.
		if (sc.isSystemError()) {
			Session session = SessionManager.getInstance().getSession();
			int offset;
			switch (request.getRequestType()) {
				case 14046:
									 
					// The target eid is read back from the request's own parameters, not from
					// targetProfile.
					long targetEid = request.getLong("teid");
	
					// Drops the cached first page (offset 0, 20 items, type 14008) of each
					// entity's newest segments, matched by the hashCode of a request built from
					// these exact arguments; changing any argument changes which entry is removed.
					getApiClient()
							.removeCacheEntries(ApiRequests.getNewestSegments(
									session.sessionId, session.uid,
									sourceProfile.eid, 0,
									0, 20).hashCode(),
									14008);
					getApiClient()
							.removeCacheEntries(ApiRequests.getNewestSegments(
									session.sessionId, session.uid,
									targetEid, 0,
									0, 20).hashCode(),
									14008);
	
					Bundle bundle = new Bundle();
					bundle.putParcelable(
							"entity_simple_profile",
							sourceProfile);
					bundle.putLong(
							"target_eid",
							targetEid);
	
					// Other screens learn of the change through MessagePump; this bundle carries
					// the whole source profile.
					MessagePump
							.getInstance()
							.post(Message2.MessageType.ENTITY_MOVE_SUCCESS, bundle);
					ToastUtils.show(getActivity(),
							getString(R.string.tips_merge_succeed));
					// Leaves this screen once; the spinner is not hidden in this branch.
					getBaseActivity().onBackPressed();
	
					break;
				case 15023:
					getApiClient()
							.removeCacheEntries(ApiRequests.getNewestSegments(
									session.sessionId, session.uid,
									sourceProfile.eid, 0,
									0, 20).hashCode(),
							14008);
	
					long teid = request.getLong("teid");
					getApiClient()
							.removeCacheEntries(ApiRequests.getNewestSegments(
									session.sessionId, session.uid,
									teid, 0,
									0, 20).hashCode(),
							14008);
	
					// Unlike the other action branch, this bundle carries only the source eid, not
					// the profile.
					Bundle b = new Bundle();
					b.putLong("eid",sourceProfile.eid);
					b.putLong("target_eid", teid);
	
					MessagePump
							.getInstance()
							.post(Message2.MessageType.ENTITY_MOVE_SUCCESS, b);
					ToastUtils.show(getActivity(),
							getString(R.string.tips_merge_succeed));
					// Back is pressed twice here, against once in the other action branch.
					getBaseActivity().onBackPressed();
					getBaseActivity().onBackPressed();
	
					break;
				case 14036:
					ArrayList<EntitySimpleProfile> entityList = resultData
							.getParcelableArrayList("entities");
					setLoading(false);
					((XListView) getListView()).setPullLoadEnable(false);
					// An offset of 0 or less marks a fresh load, so old items are cleared; later
					// pages are appended.
					offset = request.getInt("offset");
					if (offset <= 0) {
						resetState().clearItems();
					}
					// A null list leaves the items as they are; e.g. a full page of 100 turns
					// load-more back on, while 37 leaves it off as set above.
					if (entityList != null) {
						resetState().addAllItems(entityList);
						resetState().notifyDataSetChanged();
						// 如果加载的数量达到预期数量，就可以允许加载更多
						if (entityList.size() == getPageSize()) {
							((XListView) getListView()).setPullLoadEnable(true);
							setLoading(true);
						}
					}
					stopXListLoading();
					getProgressBar().setVisibility(View.GONE);
				// The list branch falls through to here, which does nothing.
				default:
					break;
				}
		} else {
			handleServiceError(request, resultData);
			stopXListLoading();
			getProgressBar().setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
			int responseCode, int statusCode) {
		// Any transport error ends both the pull animation and the center spinner, so the list is
		// not left loading.
		showRequestError(request, resultData, responseCode, statusCode);
		stopXListLoading();
		getProgressBar().setVisibility(View.GONE);
	}
}
