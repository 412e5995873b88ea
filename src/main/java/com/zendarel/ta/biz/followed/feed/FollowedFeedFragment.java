/*
 * Shows the feed of segments from the entities the user follows, loaded 30 at a time by request
 * type 24007 and shown through a segment list adapter. Feed and like/unlike requests all come back
 * to onRequestFinished, which branches on the request type; like and unlike carry their
 * SegmentSummary inside the request so the result can update it. Six message types registered in
 * onCreate let like, unlike, delete and comment events posted from other screens adjust the loaded
 * items in place, and onDestroy unregisters them all. The list, adapter and progress bar are
 * created lazily by their getters and then reused.
 */
package com.zendarel.ta.biz.followed.feed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SegmentListAdapter3;
import com.zendarel.ta.biz.account2.ComplaintFragment;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.entity.FollowedEntitiesFragment;
import com.zendarel.ta.biz.entity.LocationPickerFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.biz.widget.share.ShareDialog;
import com.zendarel.ta.biz.widget.share.ShareItem;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FollowedFeedFragment extends XListFragment implements View.OnClickListener, SegmentListAdapter3.SegmentActionListener, ShareItem.OnSelectListener, MessageHandler, RequestManager.RequestListener {

	/**
	 * Starts from the has_update argument and is cleared by stopLoading, so the update-clear
	 * broadcast is forced at most once from the argument.
	 */
	private boolean hasUpdate = false;
	private TextView emptyView; 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here or this throws; a missing has_update key reads as
		// false.
		hasUpdate = getArguments().getBoolean("has_update");
		MessagePump.getInstance().addListener(MessageType.SEG_ADD_COMMENT_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.SEG_DEL_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.SEG_LIKE_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.SEG_UNLIKE_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.SEG_TRANS_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.SEG_DEL_COMMENT_SUCCESS, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView survives view recreation, so the layout is inflated and the empty-state text
		// set up only on the first call.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.header_listview_layout, container, false);
			emptyView = (TextView)contentView.findViewById(R.id.tv_empty);
			emptyView.setOnClickListener(this);
			emptyView.setTextColor(getResources().getColor(R.color.app_default_color));
			emptyView.setText(getString(R.string.empty_followed_dynamic_tips));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		setTitle2(getString(R.string.title_followed_dynamic));
		setRightIcon(R.drawable.ic_follow_list_selector, this);
	}

	@Override
	public void onDestroy() {
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

	@Override
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar)contentView.findViewById(R.id.center_progressbar);
		}
		return progressBar;
	}

	@Override
	protected ListView getListView() {
		if (listView == null) {
			listView = (ListView)contentView.findViewById(R.id.list_view);
			// Lets buttons inside each row take focus ahead of the list itself, so they stay
			// clickable.
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			listView.setAdapter(getAdapter());
			((XListView)listView).setPullLoadEnable(false);
			((XListView)listView).setPullRefreshEnable(true);
			((XListView)listView).setXListViewListener(this);
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			// Row actions such as like, comment and share are routed back to this fragment through
			// the action listener.
			adapter = new SegmentListAdapter3(getActivity());
			((SegmentListAdapter3)adapter).setActionListener(this);
		}
		return adapter;
	}
	
	@Override
	protected void stopLoading() {
		super.stopLoading();
		// Clears the cached feed response (same type code, 24007) and tells listeners the
		// followed-update badge is consumed when an update was flagged or items are already shown.
		if (hasUpdate || getAdapter().getCount() > 0) {
			getApiClient().removeCache(24007);
			MessagePump.getInstance().post(MessageType.ENTITY_FOWLLOWED_UPDATE_CLEAR, (Bundle) null);
			hasUpdate = false;
		}
		
		Session session = SessionManager.getInstance().getSession();
		getProgressBar().setVisibility(View.VISIBLE);
		// Always asks for the first page (offset 0), so the response handler clears the list
		// before adding results.
		Request request = ApiRequests.getFollowedEntityDynamic(session.sessionId, session.uid, 0, getPageSize());
		getApiClient().execute(request, this);
	}
	
	@Override
	protected int getPageSize() {
		// Serves as both the request size and the full-page test that enables loading more.
		return 30;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			ActivityLauncher.open(getActivity(), FollowedEntitiesFragment.class.getName(), null);
			break;
		
		// Clicks on the empty-state text stop here and do not reach super.onClick.
		case R.id.tv_empty:
			
			break;
		
		default:
			super.onClick(v);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(Request request, Bundle responseData) {
		// The per-type handling below runs only when isSystemError() is true on the returned state
		// code; any other code goes to handleServiceError.
		StateCode sc = (StateCode) responseData.getParcelable(ResponseKeys.retCode);
		if (sc.isSystemError()) {
			Session session = SessionManager.getInstance().getSession();
			ArrayList result = new ArrayList();
			
			switch (request.getRequestType()) {
			// Like result: marks the summary liked and adds one to its count, then builds the
			// entity's first-page newest-segments request (offset 0, 20 items) only to pass its
			// hashCode with type 14008 to removeCacheEntries.
			case 15007:
				SegmentSummary summary = (SegmentSummary) request.getParcelable("segment_summary");
				summary.isLiked = true;
				summary.stats.likeCount++;
				getAdapter().notifyDataSetChanged();
				Request q = ApiRequests.getNewestSegments(session.sessionId,
						session.uid, summary.segment.entity.eid, 0L, 0, 20);
				getApiClient().removeCacheEntries(q.hashCode(), 14008);
				break;
			case 15008:
				SegmentSummary summary2 = (SegmentSummary) request.getParcelable("segment_summary");
				summary2.isLiked = false;
				summary2.stats.likeCount--;
				// Clamps at zero, so unliking an item whose count is already 0 leaves it at 0
				// rather than -1.
				if (summary2.stats.likeCount < 0) {
					summary2.stats.likeCount = 0;
				}
				getAdapter().notifyDataSetChanged();
				Request q2 = ApiRequests.getNewestSegments(session.sessionId,
						session.uid, summary2.segment.entity.eid, 0L, 0, 20);
				getApiClient().removeCacheEntries(q2.hashCode(), 14008);
				break;
			case 24007:
				result = responseData.getParcelableArrayList("newest_segments");
				setLoading(false);
				((XListView)getListView()).setPullLoadEnable(false);
				// An offset of 0 or less marks a first-page load, so the old items are replaced
				// rather than appended to.
				int offset = request.getInt("offset");
				if (offset <= 0) {
					getAdapter().clearItems();
				}
				if (result != null) {
					getAdapter().addAllItems(result);
					// Only a full page suggests more data: 30 results enable pull-to-load, 12
					// leave it off.
					if (result.size() == getPageSize()) {
						((XListView)getListView()).setPullLoadEnable(true);
						setLoading(true);
					}
				}
				
				//内容为空
				emptyView.setVisibility(View.GONE);
				// The empty-state text shows only when a first-page load yields no items; the
				// background changes with it, white when empty and light gray otherwise.
				if (offset == 0 && getAdapter().getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					getListView().setBackgroundColor(getResources().getColor(R.color.white_color));
				} else {
					getListView().setBackgroundColor(getResources().getColor(R.color.light_gray_bg_color));
				}
				
				getAdapter().notifyDataSetChanged();
				getProgressBar().setVisibility(View.GONE);
				stopXListLoading();
				break;
			default:
				break;
			}
		} else {
			// Service errors for any request type also hide the progress bar and end the pull
			// gestures.
			handleServiceError(request, responseData);
			getProgressBar().setVisibility(View.GONE);
			stopXListLoading();
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int action, int progress) {
		showRequestError(request, data, action, progress);
		// Only a feed error resets the loading indicators; a failed like or unlike leaves the item
		// as it was.
		switch (request.getRequestType()) {
		case 24007:
			stopXListLoading();
			getProgressBar().setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onLikeClick(View v, SegmentSummary data) {
		Session session = SessionManager.getInstance().getSession();
		// Likes or unlikes by the item's current state; the summary travels with the request so
		// onRequestFinished can read it back under segment_summary.
		if (!data.isLiked) {
			Request request = ApiRequests.likeSegment(session.sessionId, session.uid, data.segment.entity.eid, data.segment.sid);
			request.put("segment_summary", data);
			getApiClient().execute(request, this);
		} else {
			Request request = ApiRequests.unlikeSegment(session.sessionId, session.uid, data.segment.entity.eid, data.segment.sid);
			request.put("segment_summary", data);
			getApiClient().execute(request, this);
		}
	}

	@Override
	public void onCommentClick(View v, SegmentSummary data) {
		Bundle bundle = new Bundle();
		bundle.putLong("eid", data.segment.entity.eid);
		bundle.putParcelable("segment_profile", data.segment);
		// click_comment tells the detail screen the user arrived by tapping comment.
		bundle.putBoolean("click_comment", true);
		ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), bundle);
	}
	
	@Override
	public void onShareClick(View v, SegmentSummary data) {
		showShareDialog(data.segment);
	}

	@Override
	public void onSegmentClick(View v, SegmentSummary data, SegmentProfile segmentProfile) {
		Bundle bundle = new Bundle();
		bundle.putLong("eid", segmentProfile.entity.eid);
		bundle.putParcelable("segment_profile", segmentProfile);
		// seg_from_out flags a detail opened from this feed instead of from the entity's own page.
		bundle.putBoolean("seg_from_out", true);
		ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), bundle);
	}
	
	@Override
	public void onProfileClick(View v, SegmentSummary data, UserSimpleProfile profile) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("user_profile", profile);
		ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), bundle);
	}

	@Override
	public void onLinkClick(View v, SegmentSummary data, WebLinkDigest webLinkDigg) {
		// A null link is ignored, so nothing opens.
		if (webLinkDigg != null) {
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("browser_url", webLinkDigg.url);
			intent.putExtra("browser_content_type", webLinkDigg.content_type);
			startActivity(intent);
		}
	}

	@Override
	public void onEntityClick(View v, SegmentSummary data, EntitySimpleProfile e){
		Bundle bundle = new Bundle();
		bundle.putParcelable("entity_simple_profile", e);
		ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), bundle);
	}

	@Override
	public void onPlaceClick(View v, SegmentSummary data, Location l){
		Bundle bundle = new Bundle();
		bundle.putInt("coordinate_type", l.coordinateType);
		bundle.putDouble("latitude", l.latitude);
		bundle.putDouble("longitude", l.longitude);
		ActivityLauncher.open(getActivity(), LocationPickerFragment.class.getName(), bundle);
	}

	@Override
	public void onSelect(Object obj, int index) {
		// Acts only when the selected object is a SegmentProfile; index 0 is the first item added
		// in showShareDialog (transpond), any other index opens a complaint with type 2.
		if (obj instanceof SegmentProfile) {
			SegmentProfile profile = (SegmentProfile)obj;
			Bundle bundle = new Bundle();
			if (index == 0) {
				bundle.putParcelable("segment_profile", profile);
				ActivityLauncher.open(getActivity(), EntityReferFragment.class.getName(), bundle);
			} else {
				bundle.putLong("eid", profile.entity.eid);
				bundle.putLong("sid", profile.sid);
				bundle.putInt("type", 2);
				ActivityLauncher.open(getActivity(), ComplaintFragment.class.getName(), bundle);
			}
		}
	}
	
	/**
	 * The dialog holds two items in fixed order, transpond then complain, both reporting back to
	 * onSelect with this fragment as listener.
	 */
	void showShareDialog(SegmentProfile segment) {
		ShareDialog shareDialog = new ShareDialog();
		Drawable reforwardDrawable = getActivity().getResources().getDrawable(R.drawable.ic_trans_seg);
		Drawable complainDrawable = getActivity().getResources().getDrawable(R.drawable.ic_complain);
		shareDialog.addItem(com.makeramen.roundedimageview.RoundedDrawable.drawableToBitmap(reforwardDrawable), getActivity().getResources().getString(R.string.transpond), this);
		shareDialog.addItem(com.makeramen.roundedimageview.RoundedDrawable.drawableToBitmap(complainDrawable), getActivity().getResources().getString(R.string.complain), this);
		shareDialog.setSegment(segment);
		shareDialog.show(getActivity());
	}
	
	
	@Override
	public void handleMessage2(Message2 message, Bundle data) {
		// Looks for the first loaded item whose sid matches the message and returns after updating
		// it; SEG_TRANS_SUCCESS and messages with no matching item change nothing.
		switch (message.type) {
		case SEG_LIKE_SUCCESS:
		case SEG_UNLIKE_SUCCESS:
		case SEG_DEL_SUCCESS:
		case SEG_ADD_COMMENT_SUCCESS:
		case SEG_DEL_COMMENT_SUCCESS:
			long sid = data.getLong("sid");
			@SuppressWarnings("unchecked")
			List<SegmentSummary> list = (List<SegmentSummary>)getAdapter().getItems();
			if (list != null) {
				for (Iterator<SegmentSummary> iterator = list.iterator(); iterator.hasNext();) {
					SegmentSummary summary = iterator.next();
					if (summary.segment.sid == sid) {
						switch (message.type) {
						case SEG_LIKE_SUCCESS:
							// Checking the current liked state means a repeat like or unlike
							// message, including one for this fragment's own request, does not
							// count twice.
							if (!summary.isLiked) {
								summary.isLiked = true;
								summary.stats.likeCount++;
								getAdapter().notifyDataSetChanged();
							}
							return;
						case SEG_UNLIKE_SUCCESS:
							if (summary.isLiked) {
								summary.isLiked = false;
								summary.stats.likeCount--;
								if (summary.stats.likeCount < 0) {
									summary.stats.likeCount = 0;
								}
								getAdapter().notifyDataSetChanged();
							}
							return;
						case SEG_DEL_SUCCESS:
							// Removes the matched entry through the iterator from the list
							// getItems returned, then refreshes the list.
							iterator.remove();
							getAdapter().notifyDataSetChanged();
							return;
						case SEG_ADD_COMMENT_SUCCESS:
							summary.stats.commentCount++;
							getAdapter().notifyDataSetChanged();
							return;
						case SEG_DEL_COMMENT_SUCCESS:
							summary.stats.commentCount--;
							getAdapter().notifyDataSetChanged();
							return;
						default:
							return;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshBlocked() {
		Session session = SessionManager.getInstance().getSession();
		// Loads the next page at an offset equal to the item count: with 30 items the offset is
		// 30, so the response is appended instead of clearing the list.
		Request request = ApiRequests.getFollowedEntityDynamic(session.sessionId, session.uid, getItemCount(), getPageSize());
		getApiClient().execute(request, this);
	}
	
	@Override
	public void onPause() {
		//当页面切走时，暂停语音播放
		if(AudioRecordPlayManager.getInstance().isPlaying()) {
			// Stops any playing voice clip before the fragment leaves the screen.
			AudioRecordPlayManager.getInstance().stopPlaying();
		}
		super.onPause();
	}
}
