/*
 * Shows a full list of search items handed over in the fragment arguments under
 * common_search_result, using the same adapter type as the common search screen but in compact
 * mode. The list is read once in onCreate and loaded into the adapter when the view is first
 * built; this class sends no requests. Taps on entities, users, segments and web links open the
 * same destination screens as the common search screen.
 */
package com.zendarel.ta.biz.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.CommonSearchAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.pojo.CommonSearchItem;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;

public class SearchResultFragment extends XListFragment implements View.OnClickListener, CommonSearchAdapter.OnItemActionListener {

	private ArrayList<CommonSearchItem> searchResults;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set when the fragment is created; a missing key leaves searchResults
		// null and the list empty.
		searchResults = getArguments().getParcelableArrayList("common_search_result");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.header_listview_layout, container, false);
			contentView.findViewById(R.id.btn_left).setOnClickListener(this);
			getListView().setAdapter(getAdapter());
			// Items are loaded only on the first view build, because later calls reuse contentView
			// and skip this block.
			if (searchResults != null) {
				getAdapter().replaceItems(searchResults);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getString(R.string.title_search_result));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the fragment returns to the foreground.
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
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
		// There are no cases of its own here; every click goes to the base class.
		switch (c.getId()) {
	
			default:
				super.onClick(c);
				break;
		}
	}

	@Override
	protected ListView getListView() {
		if (listView == null) {
			// Neither pull gesture is enabled because the whole list arrives in the arguments; row
			// dividers are removed.
			listView = (ListView) contentView.findViewById(R.id.list_view);
			((XListView)listView).setPullLoadEnable(false);
			((XListView)listView).setPullRefreshEnable(false);
			((XListView)listView).setXListViewListener(this);
			listView.setDividerHeight(0);
			listView.setDivider(null);
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		// Compact mode is set on the adapter here, unlike on the common search screen.
		if (adapter == null) {
			adapter = new CommonSearchAdapter(getActivity());
			( (CommonSearchAdapter)adapter ).setListener(this);
			( (CommonSearchAdapter)adapter ).setCompactMode(true);
		}
		return adapter;
	}
	
	@Override
	public void onEntityClicked(EntitySimpleProfile entity) {
		Bundle arg = new Bundle();
		arg.putParcelable("entity_simple_profile", entity);
		ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), arg);
	}

	@Override
	public void onEntityMoreClicked(int type) {
		
	}

	@Override
	public void onSegmentClicked(SegmentProfile segment) {
		Bundle arg = new Bundle();
		// Sends the same extras as the common search screen: entity id, segment, and seg_from_out
		// set to true.
		arg.putLong("eid", segment.entity.eid);
		arg.putParcelable("segment_profile", segment);
		arg.putBoolean("seg_from_out", true);
		ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), arg);
	}

	@Override
	public void onMoreClicked() {
		
	}

	@Override
	public void onUserClicked(UserSimpleProfile user) {
		Bundle arg = new Bundle();
		arg.putParcelable("user_profile", user);
		ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), arg);
	}

	@Override
	public void onWebLinkClicked(WebLinkDigest webLink) {
		// Null links are ignored; otherwise the url and content type open in BrowserActivity.
		if (webLink != null) {
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("browser_url", webLink.url);
			intent.putExtra("browser_content_type", webLink.content_type);
			startActivity(intent);
		}
	}

}
