/*
 * Runs a live search as the user types: each non-empty edit of the filter box sends three requests
 * together, two entity searches that differ only in a numeric scope argument and one segment
 * search, and records them in currentRequests. Replies for requests no longer in that list are
 * dropped, so only the latest keyword's results are shown. Each accepted reply refills one of
 * three category lists, and refreshResultViews rebuilds the adapter from all three, showing at
 * most three rows per category while passing the full counts to the adapter. Row taps open detail
 * screens, and 'more' taps pass a whole category list to SearchResultFragment.
 */
package com.zendarel.ta.biz.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.CommonSearchAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.pojo.CommonSearchItem;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;
import com.zendarel.ta.net.search.EntitySearchProcessor;
import com.zendarel.ta.net.search.SegmentKeywordProcessor;

import java.util.ArrayList;

/**
 * Acts as its own text watcher, click and editor listener, adapter item listener and request
 * listener, so every callback shares the keyword and result fields below.
 */
public class CommonSearchFragment extends XListFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, CommonSearchAdapter.OnItemActionListener, RequestManager.RequestListener {

	private ClearEditText filterEdit;
	private LinearLayout emptyView;

	/**
	 * Copy of the filter box text, refreshed on every edit and read by resetState as the query.
	 */
	private String keyword;

	/**
	 * Requests sent for the current keyword; it is cleared and refilled on each new search, and
	 * onRequestFinished uses it to ignore replies from older keywords.
	 */
	private final ArrayList<Request> currentRequests = new ArrayList<Request>();
	
	/**
	 * Per-category results built from replies; they keep every returned item, unlike the adapter,
	 * which gets at most three of each, and they are what the 'more' callbacks hand on.
	 */
	private ArrayList<CommonSearchItem> entityResults = new ArrayList<CommonSearchItem>();
	private ArrayList<CommonSearchItem> userResults = new ArrayList<CommonSearchItem>();
	private ArrayList<CommonSearchItem> segmentResults = new ArrayList<CommonSearchItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views and listeners are set up only once; if the fragment's view is created again, the
		// existing contentView is reused.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_common_search_layout, container, false);
			filterEdit = (ClearEditText) contentView.findViewById(R.id.filter_edit);
			emptyView = (LinearLayout) contentView.findViewById(R.id.ll_empty_view);
			emptyView.setOnClickListener(this);
			contentView.findViewById(R.id.img_close).setOnClickListener(this);
			filterEdit.addTextChangedListener(this);
			filterEdit.setOnEditorActionListener(this);
			getListView().setAdapter(getAdapter());
			// Opens the keyboard on the filter box so typing can start at once.
			DeviceUtils.showKeyboardDelayed(filterEdit);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard tied to the filter box whenever the fragment pauses.
		DeviceUtils.hideSoftInput(getActivity(), filterEdit);
	}

	@Override
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
		}
		return progressBar;
	}

	@Override
	public void onClick(View c) {
		switch (c.getId()) {
			case R.id.img_close:
			case R.id.ll_empty_view:
				// Both the close icon and the empty placeholder act as back navigation, leaving
				// the search screen.
				getActivity().onBackPressed();
				break;
	
			default:
				super.onClick(c);
				break;
		}
	}

	@Override
	protected ListView getListView() {
		// Both pull gestures are turned off; results come only from typing, and each search asks
		// for a single page.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.list_view);
			((XListView)listView).setPullLoadEnable(false);
			((XListView)listView).setPullRefreshEnable(false);
			((XListView)listView).setXListViewListener(this);
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		// The adapter reports row taps back to this fragment through the OnItemActionListener
		// callbacks below.
		if (adapter == null) {
			adapter = new CommonSearchAdapter(getActivity());
			( (CommonSearchAdapter)adapter ).setListener(this);
		}
		return adapter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		keyword = filterEdit.getText().toString();
		// Clearing the box empties the adapter and swaps the list for the empty view; any other
		// text starts a new search, so every keystroke sends three fresh requests.
		if (TextUtils.isEmpty(s.toString())) {
			getAdapter().clearItems();
			getAdapter().notifyDataSetChanged();
			emptyView.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		} else {
			resetState();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard when the editor action fires; returning false leaves the event
		// unconsumed, so the editor's default handling still runs.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		return false;
	}
	
	private void resetState() {
		// An empty keyword shows a toast instead of sending requests.
		if (TextUtils.isEmpty(keyword)) {
			ToastUtils.show(getActivity(), getString(R.string.empty_search_keyword));
		} else {
			clearResults();
			getProgressBar().setVisibility(View.VISIBLE);
			Session session = SessionManager.getInstance().getSession();
			// The first two requests differ only in the fourth argument, 1 or 2; onRequestFinished
			// reads this back as scope_type to route the results to entityResults or userResults.
			Request[] requests = { ApiRequests.searchEntities(session.sessionId, session.uid, 1, keyword, null, null, 0, getPageSize()),
					ApiRequests.searchEntities(session.sessionId, session.uid, 2, keyword, null, null, 0, getPageSize()),
					ApiRequests.searchEntitySegs(session.sessionId, session.uid, keyword, 0, getPageSize()) };
			// Replacing the tracked list before sending means late replies for the previous
			// keyword fail the contains check and are ignored.
			currentRequests.clear();
			for (Request r : requests) {
				currentRequests.add(r);
				getApiClient().execute(r, this);
			}
		}
	}
	
	private void clearResults() {
		// 重置所有类别的搜索结果
		entityResults.clear();
		userResults.clear();
		segmentResults.clear();
		getAdapter().clearItems();
	}
	
	/**
	 * Rebuilds the adapter from scratch, so categories always appear in the order entities, users,
	 * segments, whichever reply arrived first.
	 */
	private void refreshResultViews() {
		getAdapter().clearItems();
		((CommonSearchAdapter) getAdapter()).setTypeCount(1, entityResults.size());
		((CommonSearchAdapter) getAdapter()).setTypeCount(2, userResults.size());
		((CommonSearchAdapter) getAdapter()).setTypeCount(3, segmentResults.size());
		// Each category is capped at three rows. Example: 5 entities, 2 users and 0 segments give
		// type counts 5, 2 and 0 and adapter rows 3 + 2 + 0 = 5.
		if (entityResults.size() >= 3) {
			getAdapter().addAllItems(entityResults.subList(0, 3));
		} else {
			getAdapter().addAllItems(entityResults);
		}

		if (userResults.size() >= 3) {
			getAdapter().addAllItems(userResults.subList(0, 3));
		} else {
			getAdapter().addAllItems(userResults);
		}
		
		if (segmentResults.size() >= 3) {
			getAdapter().addAllItems(segmentResults.subList(0, 3));
		} else {
			getAdapter().addAllItems(segmentResults);
		}
		// Any rebuild shows the list and hides the empty view, even when all three categories are
		// empty.
		emptyView.setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
		getAdapter().notifyDataSetChanged();
		getProgressBar().setVisibility(View.GONE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Replies from superseded searches are discarded before they touch any state.
		if (!currentRequests.contains(request)) {
			return;
		}
		// The spinner goes away on the first of the three replies.
		getProgressBar().setVisibility(View.GONE);
		StateCode errorSubCode = resultData.getParcelable(ResponseKeys.retCode);
		// When isSystemError() returns true, the reply is parsed by request type; otherwise the
		// error branch below reports it.
		if (errorSubCode.isSystemError()) {
			CommonSearchItem csItem = null;
			// Type 18001 carries entity search results and 18003 carries segment results; other
			// types are ignored.
			switch (request.getRequestType()) {
				case 18001:
					ArrayList<EntitySimpleProfile> entityList = resultData.getParcelableArrayList(EntitySearchProcessor.entitiesKey);
					int scopeType = request.getInt("scope_type");
					// scope_type 1 fills entityResults with kind 1 items and 2 fills userResults
					// with kind 2 items; other values change nothing but still trigger a rebuild.
					// A null list leaves that category empty.
					if (scopeType == 1) {
						entityResults.clear();
						if (entityList != null) {
							// 根据搜索结果生成适配器需要的数据集合
							entityResults = new ArrayList<CommonSearchItem>();
							for (EntitySimpleProfile entity : entityList) {
								csItem = new CommonSearchItem();
								csItem.kind = 1;  
								csItem.profile = entity;
								entityResults.add(csItem);
							}
						}
					} else if (scopeType == 2) {
						userResults.clear();
						if (entityList != null) {
							// 根据搜索结果生成适配器需要的数据集合
							for (EntitySimpleProfile entity : entityList) {
								csItem = new CommonSearchItem();
								csItem.kind = 2;  
								csItem.profile = entity;
								userResults.add(csItem);
							}
						}
					}
					// Views refresh after each reply, so the screen fills in category by category
					// as the three responses arrive.
					refreshResultViews();
					break;
				case 18003:
					ArrayList<SegmentProfile> segments = resultData.getParcelableArrayList(SegmentKeywordProcessor.segmentsKey);
					segmentResults.clear();
					( (CommonSearchAdapter) getAdapter() ).setTypeCount(3, 0);
					if (segments != null) {
						for (SegmentProfile segment : segments) {
							csItem = new CommonSearchItem();
							csItem.kind = 3;  
							csItem.segmentProfile = segment;
							segmentResults.add(csItem);
						}
					}
					refreshResultViews();
					break;
				default:
					break;
			}
		} else {
			// On an error state, the spinner and any list loading indicator are stopped, and
			// earlier results stay as they were.
			handleServiceError(request, resultData);
			getProgressBar().setVisibility(View.GONE);
			stopXListLoading();
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorMsgId, int errorSubCode) {
		// Request failures are shown and the spinner is hidden; the result lists keep their
		// previous contents.
		showRequestError(request, resultData, errorMsgId, errorSubCode);
		getProgressBar().setVisibility(View.GONE);
	}

	@Override
	public void onEntityClicked(EntitySimpleProfile entity) {
		Bundle arg = new Bundle();
		arg.putParcelable("entity_simple_profile", entity);
		ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), arg);
	}

	@Override
	public void onEntityMoreClicked(int type) {
		// Type 1 opens the full entity list and type 2 the full user list in SearchResultFragment;
		// other values do nothing.
		if (type == 1) {
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("common_search_result", entityResults);
			ActivityLauncher.open(getActivity(), SearchResultFragment.class.getName(), bundle);
		} else if (type == 2) {
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("common_search_result", userResults);
			ActivityLauncher.open(getActivity(), SearchResultFragment.class.getName(), bundle);
		}
	}

	@Override
	public void onSegmentClicked(SegmentProfile segment) {
		Bundle arg = new Bundle();
		// Passes the segment's entity id, the segment itself and seg_from_out set to true to the
		// segment detail screen.
		arg.putLong("eid", segment.entity.eid);
		arg.putParcelable("segment_profile", segment);
		arg.putBoolean("seg_from_out", true);
		ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), arg);
	}

	@Override
	public void onMoreClicked() {
		Bundle bundle = new Bundle();
		// Hands the full segment list, not only the three rows shown, to SearchResultFragment.
		bundle.putParcelableArrayList("common_search_result", segmentResults);
		ActivityLauncher.open(getActivity(), SearchResultFragment.class.getName(), bundle);
	}

	@Override
	public void onUserClicked(UserSimpleProfile user) {
		Bundle arg = new Bundle();
		arg.putParcelable("user_profile", user);
		ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), arg);
	}

	@Override
	public void onWebLinkClicked(WebLinkDigest webLink) {
		// A null link is ignored; otherwise its url and content type open in BrowserActivity.
		if (webLink != null) {
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("browser_url", webLink.url);
			intent.putExtra("browser_content_type", webLink.content_type);
			startActivity(intent);
		}
	}

}
