/*
 * Builds one list from three sources, loaded one after another into the same InvitationAdapter:
 * new-friend requests, invitations and contacts who are not friends yet. Each response arrives in
 * onRequestFinished, which appends rows. When a source returns less than a page, it is marked
 * finished and the next source is requested at offset 0. onRefreshBlocked uses the finished flags
 * and the per-source counts to page the correct source. Accepting or inviting from a row sends a
 * request, and its response updates the row and may open the remark dialog or the picker of
 * unfollowed topics. The picker is driven by small listener classes that share this fragment's
 * adapters and API client.
 */
package com.zendarel.ta.biz.account2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.InvitationAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SelectedEntityAdapter;
import com.zendarel.ta.biz.pojo.UserSearchResult;
import com.zendarel.ta.biz.provider.FriendListBuilder;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.biz.widget.LayoutDialog;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.Friend;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 新朋友
 */
public class NewFriendFragment extends XListFragment
						implements View.OnClickListener,InvitationAdapter.OnInviteClickListener,RequestManager.RequestListener {

	/**
	 * invitesFinished is set once the new-friends source runs out, and friendsFinished once
	 * invitations run out. Together they pick which source the next page comes from.
	 */
	boolean invitesFinished = false;
	boolean friendsFinished = false;
	/**
	 * Rows contributed by the new-friends and invitations sources. They turn the total item count
	 * into an offset inside the current source.
	 */
	private int newFriendsCount = 0;
	private int invitesCount = 0;
	
	private GridView gridView;
	/**
	 * Adapter for the topic picker grid. It is created lazily by resetState and shared with the
	 * entity listeners.
	 */
	private ListDataAdapter entityAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			// Inflated only once. The list's margin and listeners are set up on the first
			// getListView call.
			contentView=inflater.inflate(R.layout.header_listview_layout, null);
			contentView.setBackgroundColor(getResources().getColor(R.color.light_gray_bg_color));
			getListView().setAdapter(getAdapter());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getString(R.string.new_friend_title));
		setRightIcon(R.drawable.ic_add_white_selector, this);
	}

	@Override
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar=(ProgressBar)contentView.findViewById(R.id.center_progressbar);
		}
		return progressBar;
	}

	@Override
	protected ListView getListView() {
		if (listView == null) {
			listView=(ListView)contentView.findViewById(R.id.list_view);
			
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			layout.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_l3), 0, 0);
			listView.setLayoutParams(layout);
			
			((XListView) listView).setPullLoadEnable(false);
			((XListView) listView).setPullRefreshEnable(true);
			((XListView) listView).setXListViewListener(this);
			listView.setOnItemClickListener(new FriendItemClickListener(this));
			listView.setFocusable(false);
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			adapter = new InvitationAdapter(getActivity());
			((InvitationAdapter)adapter).setOnInviteClickListener(this);
		}
		return adapter;
	}

	@Override
	protected void stopLoading() {
		// Full reload: clears all paging state and starts again with the first page of new
		// friends.
		super.stopLoading();
		
		invitesFinished = false;
		friendsFinished = false;
		newFriendsCount = 0;
		invitesCount = 0;
		
		Session session = SessionManager.getInstance().getSession();
		getProgressBar().setVisibility(View.VISIBLE);
		getApiClient().execute(
				ApiRequests.getNewFriends(session.sessionId, session.uid, 0, getPageSize()),
				this);
	}
	
	@Override
    protected int getPageSize() {
        return 100;
    }
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		StateCode stateCode = resultData.getParcelable(ResponseKeys.retCode);
		
		//友盟统计
		HashMap<String,String> map = new HashMap<String,String>(3);
		map.put("ret_code", String.valueOf(stateCode.code));
		map.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
		
		Session session = SessionManager.getInstance().getSession();
		switch (request.getRequestType()) {
			case 11021:
				map.put("way", "app");
				MobclickAgent.onEvent(getActivity(), "invite_friend", map);
				break;
				
			case 11022:
				MobclickAgent.onEvent(getActivity(), "accept_friend", map);
				break;
		}
		
		// When isSystemError() returns false, the response goes to handleServiceError and
		// processing stops. Only the true case updates the list.
		if (!stateCode.isSystemError()) {
			handleServiceError(request, resultData);
			getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
            return;
		}
		
		switch (request.getRequestType()) {
			case 11035:
				List invitations = resultData.getParcelableArrayList("new_friends");
			
				((XListView)getListView()).setPullLoadEnable(true);
	            setLoading(true);
				
				// Offset 0 means a fresh load, so the counters, flags and rows are reset before
				// appending.
				if (request.getInt("offset") <= 0) {
					invitesFinished = false;
					friendsFinished = false;
					newFriendsCount = 0;
					invitesCount = 0;
					getAdapter().clearItems();
				}
				
				if(invitations!=null && invitations.size() > 0){
					newFriendsCount += invitations.size();
					List<UserSearchResult> friends = FriendListBuilder.fromFriends(getActivity(),invitations);
					getAdapter().addAllItems(friends);
					getAdapter().notifyDataSetChanged();
				}
				
				// A short page, for example 40 of 100, ends this source and at once requests
				// invitations from offset 0. A full page stops the indicators and waits for the
				// next pull.
				if (invitations == null || invitations.size() < getPageSize()) {
					invitesFinished = true;
					getApiClient().execute(
							ApiRequests.getInvitations(session.sessionId, session.uid, DeviceUtils.getOsName(), DeviceUtils.getDeviceHash(getActivity()), 0, getPageSize()),
							this);
				} else {
					getProgressBar().setVisibility(View.GONE);
					stopXListLoading();
				}
				break;
				
			case 11020:
				List friendList = resultData.getParcelableArrayList("invitations");
				
				if(friendList!=null && friendList.size() > 0){
					invitesCount += friendList.size();
					List<UserSearchResult> contactList = FriendListBuilder.fromInvitations(getActivity(),friendList);
					getAdapter().addAllItems(contactList);
					getAdapter().notifyDataSetChanged();
				}
				
				// The same hand-off as above: a short invitations page leads to the
				// unfriended-contacts request at offset 0.
				if (friendList == null || friendList.size() < getPageSize()) {
					friendsFinished = true;
					getApiClient().execute(
							ApiRequests.getUnfriendUsers(session.sessionId, session.uid, DeviceUtils.getOsName(), DeviceUtils.getDeviceHash(getActivity()), 0, getPageSize()),
							this);
				} else {
					getProgressBar().setVisibility(View.GONE);
					stopXListLoading();
				}
				
				break;
				
			case 11025:
				List unfriends = resultData.getParcelableArrayList("unfriend_contacts");
				
				if(unfriends!=null && unfriends.size() > 0){
					List<UserSearchResult> unfriendList = FriendListBuilder.fromContacts(getActivity(),unfriends);
					getAdapter().addAllItems(unfriendList);
				}
				
				getAdapter().notifyDataSetChanged();
				
				// This is the last source, so a short page turns load-more off because nothing
				// follows.
				if(unfriends==null || unfriends.size() < getPageSize()){
					((XListView)getListView()).setPullLoadEnable(false);
					setLoading(false);
				}
				
				getProgressBar().setVisibility(View.GONE);
                stopXListLoading();
				break;
				
			case 24008:
    			ArrayList entities = resultData.getParcelableArrayList("entities");
    			// The picker opens only when there are unfollowed topics. Its grid shares the
    			// adapter that receives them.
    			if (entities != null && entities.size() > 0) {
    				showEntityPicker();
    				
        			resetState().replaceItems(entities);
        			resetState().notifyDataSetChanged();
    			}
    			
    			getProgressBar().setVisibility(View.GONE);
                stopXListLoading();
    			break;
    			
			case 11021:
				// Marks the row with the matching invited uid as total 4. It then requests that
				// user's unfollowed topics (offset 0, up to 100) for the picker.
				long invitedUid = request.getLong("invited_uid");
				for(UserSearchResult item:(List<UserSearchResult>)getAdapter().getItems()){
					if (item.user.uid == invitedUid) {
						//修改好友的标签为已邀请
						item.total = 4;
						getAdapter().notifyDataSetChanged();
						break;
					}
				}
				
				ToastUtils.show(getActivity(), getBaseActivity().getString(R.string.add_friend_success));
				getApiClient().execute(
						ApiRequests.getUnfollowedEntities(session.sessionId, session.uid, invitedUid, 0, 100),
						this);
				getProgressBar().setVisibility(View.GONE);
                stopXListLoading();
				break;

			case 11022:
				// Copies the matching row's user into a Friend, sets the row's total to 3,
				// broadcasts USER_ADD_FRIEND_SUCCESS and opens the remark dialog prefilled with
				// the name. If no row matches, the Friend is broadcast with default values.
				long fromUid = request.getLong("from_uid");
				final Friend friend = new Friend();
				
				for(UserSearchResult item:(List<UserSearchResult>)getAdapter().getItems()){
					if (item.user.uid == fromUid) {
						friend.uid = item.user.uid;
						friend.name = item.user.name;
						friend.avatarURL = item.user.avatarURL;
						friend.mood = item.user.mood;
						item.total = 3;
						getAdapter().notifyDataSetChanged();
						break;
					}
				}
				
				Bundle extras = new Bundle();
				extras.putParcelable("friend", friend);
				MessagePump.getInstance().post(Message2.MessageType.USER_ADD_FRIEND_SUCCESS,extras);
				
				final EditBoxDialog editDialog = getBaseActivity().getBottomDialog();
				editDialog.setHeaderText(getString(R.string.set_remark_name_title));
				// The remark name is limited to 15 characters. The right button runs
				// RemarkConfirmListener and the left button runs RetryClickListener, both bound to
				// fromUid.
				editDialog.setMaxLength(15);
				editDialog.setInputText(friend.name);
				editDialog.setRightClickListener(new RemarkConfirmListener(this, editDialog, session, friend, fromUid));
				editDialog.setLeftClickListener(new RetryClickListener(this, session, fromUid));
				
				editDialog.showWithMode(EditBoxDialog.ButtonMode.TWO_BUTTON);
				break;
				
			case 11018:
				// Requests the friend's unfollowed topics, then broadcasts a Friend carrying the
				// new memo name from the request. The adapter rows keep their content.
				long friendUid = request.getLong("friend_uid");
				getApiClient().execute(
						ApiRequests.getUnfollowedEntities(session.sessionId, session.uid, friendUid, 0, 100),
						this);
				
				String memoName = request.getString("friend_memo_name");
				Iterator<UserSearchResult> itr = getAdapter().getItems().iterator();
				
				Friend friendInfo = new Friend();
				while (itr.hasNext()) {
					UserSearchResult item = itr.next();
					if (item.user.uid == friendUid) {
						friendInfo.uid = item.user.uid;
						friendInfo.name = item.user.name;
						friendInfo.avatarURL = item.user.avatarURL;
						friendInfo.mood = item.user.mood;
						friendInfo.memoName = memoName;
						getAdapter().notifyDataSetChanged();
						break;
					}
				}
				
				//修改备注完成后 发布通知
        		Bundle bd = new Bundle();
    			bd.putParcelable("friend", friendInfo);    			
        		MessagePump.getInstance().post(Message2.MessageType.USER_UPDATE_MEMO_SUCCESS,bd);
            	break;
		}
		
		// Reached after every matched type and any unmatched type, so the indicators also stop for
		// 11022, which has no stop call of its own.
		getProgressBar().setVisibility(View.GONE);
		stopXListLoading();
	}
	
	@Override
	public void onRequestError(Request request, Bundle resultData, int responseCode, int statusCode) {
		//友盟统计
		HashMap<String,String> map = new HashMap<String,String>(3);
		// Transport errors send the same analytics events, using the response code as ret_code.
		map.put("ret_code", String.valueOf(responseCode));
		map.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
		
		switch (request.getRequestType()) {
			case 11021:
				map.put("way", "app");
				MobclickAgent.onEvent(getActivity(), "invite_friend", map);
				break;
				
			case 11022:
				MobclickAgent.onEvent(getActivity(), "accept_friend", map);
				break;
		}
		
		showRequestError(request, resultData, responseCode, statusCode);
		getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.btn_right:
            ActivityLauncher.open(getActivity(), InviteFriendFragment.class.getName(), null);
            break;
            default:
            	super.onClick(view);
            	break;
		}
	}

	@Override
	public void onInviteClick(View view, int position,UserSearchResult item) {
		Session session = SessionManager.getInstance().getSession();
		Logger.debug("Item NewFriend click on postion " + position);
		// A row with total 1 is accepted directly. A row with total 2 first asks for a
		// verification note of up to 30 characters. Any other value does nothing.
		switch (item.total) {
		case 1:
			getApiClient().execute(
					ApiRequests.acceptFriend(session.sessionId, session.uid, item.user.uid),
					this);
			break;
		// 填写验证信息后发送好友邀请
		case 2:
			final EditText user_verify_msg = new EditText(getActivity());
			user_verify_msg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
			user_verify_msg.setHint(getActivity().getString(R.string.invite_verify_msg_hint));
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getString(R.string.invite_verify_msg_title));
			builder.setMessage(getActivity().getString(R.string.invite_verify_msg_desc));
			builder.setView(user_verify_msg);
			builder.setPositiveButton(getActivity().getString(R.string.label_confirm),
					new VerifyDialogListener(this, user_verify_msg, session, item));
			builder.setNegativeButton(getActivity().getString(R.string.label_cancel), null);
			builder.create().show();
			break;
		}
		
	}
	
	// 依次加载新朋友、邀请、未加好友的联系人，偏移量扣除前面已加载的数量
	@Override
	protected void onRefreshBlocked() {
		Session session = SessionManager.getInstance().getSession();
		
		if (!invitesFinished) {
			getApiClient().execute(
					ApiRequests.getNewFriends(session.sessionId, session.uid, getItemCount(), getPageSize()),
					this);
		}else{
			if(!friendsFinished){
				// For example, 120 rows with 20 new friends give an invitation offset of 100.
				int offset = getItemCount() - newFriendsCount;
				getApiClient().execute(
						ApiRequests.getInvitations(session.sessionId, session.uid, DeviceUtils.getOsName(), DeviceUtils.getDeviceHash(getActivity()), offset, getPageSize()),
						this);
			}else{
				// For example, 150 rows with 20 new friends and 30 invitations give a contact
				// offset of 100.
				int offset = getItemCount() - newFriendsCount - invitesCount;
				getApiClient().execute(
						ApiRequests.getUnfriendUsers(session.sessionId, session.uid, DeviceUtils.getOsName(), DeviceUtils.getDeviceHash(getActivity()), offset, getPageSize()),
						this);
			}
		}
		
	}
	
	/**
	 * 获取数据的适配器，避免为NULL的情况
	 */
	final ListDataAdapter resetState() {
		// Created lazily and then reused, so the picker grid and all its listeners see the same
		// items and selections.
		if (entityAdapter == null) {
			entityAdapter = new SelectedEntityAdapter(getActivity());
		}
		
		return entityAdapter;
	}
	
	/**
	 * 选择未关注的TAG列表
	 */
	private void showEntityPicker() {
		// A new dialog is built each time topics arrive. The confirm button runs
		// EntityConfirmListener and the clean button runs EntityClearListener.
		LayoutDialog layoutDialog = new LayoutDialog(getActivity(), R.style.MyDialogStyle, R.layout.mask_unfollowed_entities);
		layoutDialog.show();
		
		// Layout初始化
		gridView = (GridView) layoutDialog.findViewById(R.id.grid_view);
		gridView.setAdapter(resetState());
		
		// 事件绑定
		gridView.setOnItemClickListener(new EntityToggleListener(this));
		layoutDialog.findViewById(R.id.tv_confirm).setOnClickListener(new EntityConfirmListener(this, layoutDialog));
		layoutDialog.findViewById(R.id.tv_clean).setOnClickListener(new EntityClearListener(this));
	}
}
