/*
 * Lists segments fetched with searchRefRecomSegs under a search bar header, ten per page, and lets
 * the user pick one to quote. The search bar is not editable here: tapping it opens
 * SegmentSearchFragment2 for a result, and an OK result from there is passed straight back to this
 * screen's caller. stopLoading requests the first page at offset 0 and onRefreshBlocked requests
 * the next page at the current item count. onRequestFinished clears the list for offset 0 and
 * appends otherwise. Tapping a row's quote control returns that segment to the caller and
 * finishes.
 */
package com.zendarel.ta.biz.search;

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
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SegmentListAdapter2;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;
import com.zendarel.ta.net.search.SegmentSearchProcessor;

import java.util.ArrayList;

public class SegmentSearchFragment extends XListFragment implements View.OnClickListener, SegmentListAdapter2.OnSegmentClickListener, RequestManager.RequestListener {

	private LinearLayout searchBarLayout;
	private ClearEditText searchEdit;

	/**
	 * Never reassigned in this class, so every request is sent with an empty keyword.
	 */
	private String keyword = "";
	/**
	 * Becomes false on the first reply with a non-null segment list, which is also when the search
	 * bar is enabled.
	 */
	private boolean firstPage = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseActivity().setLoadingVisible(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.header_listview_layout, container, false);
			searchBarLayout = (LinearLayout) inflater.inflate(R.layout.edittext_search_bar_layout, null);
			searchEdit = (ClearEditText) searchBarLayout.findViewById(R.id.filter_edit);
			searchEdit.setOnClickListener(this);
			searchEdit.setHint(activity.getString(R.string.search_segment));
			// Not focusable, so a tap does not bring up the keyboard here and goes to onClick
			// instead, which opens the separate search screen.
			searchEdit.setFocusable(false);
			// The header takes list position 0, which SegmentItemClickListener subtracts before
			// indexing the adapter.
			getListView().addHeaderView(searchBarLayout);
			getListView().setAdapter(getAdapter());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(activity.getString(R.string.ref_seg_label));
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
			case R.id.filter_edit:
				Bundle bundle = new Bundle();
				bundle.putBoolean("back_on_click", true);
				// search_scope 1 and back_on_click true are passed to SegmentSearchFragment2;
				// request code 1 is matched in onActivityResult.
				bundle.putInt("search_scope", 1);
				ActivityLauncher.openForResult(this, SegmentSearchFragment2.class.getName(), bundle, 1);
				break;
	
			default:
				super.onClick(c);
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// An OK result is forwarded unchanged as this activity's result and the activity
				// closes, so a pick made on the search screen reaches this screen's caller; any
				// other result leaves this screen open.
				if (resultCode == Activity.RESULT_OK) {
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
				break;
	
			default:
				break;
		}
	}

	@Override
	protected ListView getListView() {
		if (listView == null) {
			// Pull-to-refresh is on and pull-to-load starts off; onRequestFinished turns loading
			// on only when a full page arrives.
			listView = (ListView) contentView.findViewById(R.id.list_view);
			// The list takes focus only when no child view in a row wants it.
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			((XListView)listView).setPullLoadEnable(false);
			((XListView)listView).setPullRefreshEnable(true);
			((XListView)listView).setXListViewListener(this);
			listView.setOnItemClickListener(new SegmentItemClickListener(this));
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			adapter = new SegmentListAdapter2(getActivity());
			((SegmentListAdapter2)adapter).setClickListener(this);
		}
		return adapter;
	}
	
	@Override
	protected void stopLoading() {
		super.stopLoading();
		Session session = SessionManager.getInstance().getSession();
		// Each stopLoading requests the first page again at offset 0, which makes
		// onRequestFinished clear the list before adding.
		getApiClient().execute(ApiRequests.searchRefRecomSegs(session.sessionId, session.uid, keyword, 0, getPageSize()), this);
	}
	
	@Override
	protected int getPageSize() {
		// A page holds ten items; a reply of exactly ten enables loading more.
		return 10;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		StateCode errorSubCode = resultData.getParcelable(ResponseKeys.retCode);
		// When isSystemError() returns true, the reply is parsed by type; otherwise the error
		// branch reports it and stops the indicators.
		if (errorSubCode.isSystemError()) {
			ArrayList<SegmentProfile> segments = new ArrayList<SegmentProfile>();
			switch (request.getRequestType()) {
				case 18004:
					segments = resultData.getParcelableArrayList(SegmentSearchProcessor.segmentsKey);
					setLoading(false);
					( (XListView) getListView() ).setPullLoadEnable(false);
					// An offset of 0 or less replaces the list and larger offsets append. Example:
					// after two full pages, the item count of 20 becomes the next offset.
					if (request.getInt("offset") <= 0) {
						getAdapter().clearItems();
					}
					if (segments != null) {
						if (firstPage) {
							firstPage = false;
							searchEdit.setEnabled(true);
						}
						( (SegmentListAdapter2) getAdapter() ).addAllItems(segments);
						// A full page means more may exist: 10 of 10 enables pull-load, while 7
						// leaves it off and ends paging.
						if (segments.size() == getPageSize()) {
							( (XListView) getListView() ).setPullLoadEnable(true);
							setLoading(true);
						}
					}
					( (SegmentListAdapter2) getAdapter()).notifyDataSetChanged();
					getProgressBar().setVisibility(View.GONE);
					stopXListLoading();
					break;
	
				default:
					break;
			}
			// The keyboard is hidden after every reply handled in this branch, whatever its type.
			DeviceUtils.hideSoftInput(getActivity(), searchEdit);
		} else {
			handleServiceError(request, resultData);
			getProgressBar().setVisibility(View.GONE);
			stopXListLoading();
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorMsgId, int errorSubCode) {
		showRequestError(request, resultData, errorMsgId, errorSubCode);
		getProgressBar().setVisibility(View.GONE);
		stopXListLoading();
	}
	
	@Override
	public void onRefreshBlocked() {
		Session session = SessionManager.getInstance().getSession();
		// Asks for the next page using the number of loaded items as the offset, so with 10 items
		// loaded the request starts at 10.
		getApiClient().execute(ApiRequests.searchRefRecomSegs(session.sessionId, session.uid, keyword, getItemCount(), getPageSize()), this);
	}
	
	@Override
	public void onSubItemClick(View c, int id, SegmentProfile segment) {
		Bundle arg = new Bundle();
		// The tapped sub-view chooses the action: the user name opens the creator, the entity
		// avatar opens the entity, the link opens a browser, and quote returns the segment.
		switch (id) {
			case R.id.tv_uname:
				arg.putParcelable("user_profile", segment.creator);
				ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), arg);
				break;

			case R.id.img_eavatar:
				arg.putParcelable("entity_simple_profile", segment.entity);
				ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), arg);
				break;
				
			case R.id.rl_link:
				WebLinkDigest webLinkDigest = segment.content.webLinkDigest;
				// A segment without a link digest does nothing on a link tap.
				if (webLinkDigest != null) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("browser_url", webLinkDigest.url);
					intent.putExtra("browser_content_type", webLinkDigest.content_type);
					startActivity(intent);
				}
				break;

			case R.id.tv_quote:
				// 将选中的片段作为结果返回给调用方
				Intent result = new Intent();
				result.putExtra("segment_profile", segment);
				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onPause() {
		// Stops any audio playing through the shared player before the fragment pauses.
		if (AudioRecordPlayManager.getInstance().isPlaying()) {
			AudioRecordPlayManager.getInstance().stopPlaying();
		}
		super.onPause();
	}

}
