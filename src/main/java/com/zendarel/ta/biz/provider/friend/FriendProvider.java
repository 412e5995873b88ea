/*
 * Keeps an in-memory, letter-sorted list of friends, a list of groups with members, and a
 * new-friend count, all filled by network requests sent through RequestHub with this object as
 * listener. loadFriends and loadGroups answer at once from memory when their loaded flag is set;
 * otherwise they notify observers of an update and fetch. onRequestFinished rebuilds the lists and
 * notifies success, and onRequestError notifies failure. Add, delete and memo-change messages from
 * MessagePump edit the friend list in place, re-sort it and notify observers with a per-operation
 * result code. Each friend gets a sortLetters value of A to Z or "#", which FriendComparator
 * orders by.
 */
package com.zendarel.ta.biz.provider.friend;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.provider.ObservableProvider;
import com.zendarel.ta.biz.provider.ProviderResults.Result;
import com.zendarel.ta.biz.widget.alphabet.AlphabetIndexer;
import com.zendarel.ta.biz.widget.alphabet.FriendComparator;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.GroupWithMembers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 好友信息提供
 * 
 */
public class FriendProvider extends ObservableProvider implements
		MessageHandler, RequestManager.RequestListener {

	protected static FriendProvider instance;

	/**
	 * True only after a friends response has been applied; cancelFriendsRequest clears it, so the
	 * next loadFriends goes to the network.
	 */
	protected boolean friendsLoaded = false;

	// 取得所有的好友
	private List<Friend> friends = new ArrayList<Friend>();

	/**
	 * Holds the last count read from a response until the next response or clearNewFriendCount.
	 */
	private int newFriendCount = 0;

	protected boolean groupsLoaded = false;
	private List<GroupWithMembers> groups = new ArrayList<GroupWithMembers>();

	protected AlphabetIndexer letterIndexer;
	protected FriendComparator friendComparator;

	public FriendProvider(Context context) {
		super(context);
		initListeners();
	}

	/**
	 * Lazily builds one shared instance on the application context; synchronized so concurrent
	 * first calls create only one.
	 */
	public synchronized static FriendProvider getInstance() {
		if (instance == null) {
			instance = new FriendProvider(MyApplication.getInstance());
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Unregisters from every message type so the pump no longer holds or calls this object.
		MessagePump.getInstance().removeListenerFromAllTypes(this);
	}

	/*****************************************************************************************
	 * 初始化
	 */

	@Override
	public void reset() {
		// Returns to the unloaded state: both flags false, the in-flight flag cleared, both lists
		// emptied and the cached friends response dropped; the groups cache entry is left in
		// RequestHub.
		groupsLoaded = false;
		friendsLoaded = false;
		requesting = false;
		friends.clear();
		groups.clear();
		cancelFriendsRequest();
	}

	private void initListeners() {
		friendsLoaded = false;
		groupsLoaded = false;
		// 汉字转换成拼音的帮助,Alphabet(ABC)
		letterIndexer = AlphabetIndexer.getInstance();
		// 拼音比较
		friendComparator = new FriendComparator();

		// Registered at construction, so these messages are handled for the object's whole life
		// until finalize.
		MessagePump.getInstance().addListener(
				MessageType.USER_ADD_FRIEND_SUCCESS, this);
		MessagePump.getInstance().addListener(
				MessageType.USER_DEL_FRIEND_SUCCESS, this);
		MessagePump.getInstance().addListener(
				MessageType.USER_UPDATE_MEMO_SUCCESS, this);
	}

	/*****************************************************************************************
	 * 好友信息
	 */

	public void loadFriends() {
		// 本地
		if (friendsLoaded) {
			// Already loaded: observers get success at once and read the cached list through
			// getFriends.
			notifySuccess(new Result(11015, null, null, null, 0));
		} else if (!requesting) {
			// The requesting flag keeps a second call from sending another fetch while one is
			// pending. The 11015 answer clears it, success or error.
			notifyUpdate(new Result(11015, null, null, null, 0));
			requesting = true;
			// 从网络上获取数据
			Session session = SessionManager.getInstance().getSession();
			// The answer arrives in onRequestFinished or onRequestError with request type 11015.
			RequestHub.getInstance(context).execute(
					ApiRequests.getFriends(session.sessionId, session.uid, 0L, 0, 300),
					this);
		}
	}

	/**
	 * Returns the live list, not a copy; a friends response clears and refills it in place, so
	 * callers see every change.
	 */
	public List<Friend> getFriends() {
		return friends;
	}

	public void cancelFriendsRequest() {
		friendsLoaded = false;
		// Drops RequestHub's cached 11015 response as well as the flag, so a later loadFriends
		// fetches fresh data instead of reusing it.
		RequestHub.getInstance(context).removeCache(11015);
	}

	/*****************************************************************************************
	 * 新的朋友
	 */

	public void fetchNewFriendCount() {
		Session session = SessionManager.getInstance().getSession();
		// The answer is handled in onRequestFinished, whose 11014 branch reads a "count" value and
		// posts it.
		RequestHub.getInstance(context).execute(
				ApiRequests.getNewFriendCount(session.sessionId, session.uid,
						DeviceUtils.getOsName(), DeviceUtils
								.getDeviceHash(context)), this);
	}

	public int getNewFriendCount() {
		return newFriendCount;
	}

	public void clearNewFriendCount() {
		newFriendCount = 0;
	}

	/*****************************************************************************************
	 * 群组信息
	 */

	public void loadGroups() {
		// 本地
		if (groupsLoaded) {
			notifySuccess(new Result(11037, null, null, null, 0));
		} else {
			// There is no in-flight guard here, so each call made while groupsLoaded is false
			// sends another request.
			notifyUpdate(new Result(11037, null, null, null, 0));
			// 从网络上获取数据
			Session session = SessionManager.getInstance().getSession();
			RequestHub.getInstance(context).execute(
					ApiRequests.getGroupsWithMembers(session.sessionId, session.uid,
							200, 0, 50), this);
		}
	}

	/**
	 * Returns the live list; a groups response clears it and may then point the field at a new
	 * list, so a reference taken earlier can stay empty.
	 */
	public List<GroupWithMembers> getGroups() {
		return groups;
	}

	public void cancelGroupsRequest() {
		groupsLoaded = false;
		RequestHub.getInstance(context).removeCache(11037);
	}

	/*****************************************************************************************
	 * 将new Friend 转换成字母
	 */

	private void addFriends(List<Friend> newFriends) {
		// Appends without sorting; the caller sorts once after the whole batch.
		for (Friend info : newFriends) {
			addFriend(info);
		}
	}

	/**
	 * The memo name wins over the real name. If toLetters gives a string starting with "l", name
	 * is "L" and matches [A-Z]; one starting with a digit fails the match and becomes "#", as does
	 * a friend with both names empty.
	 */
	private boolean addFriend(Friend info) {
		String name = null;
		if (info != null && !TextUtils.isEmpty(info.memoName)) {
			name = letterIndexer.toLetters(info.memoName).substring(0, 1)
					.toUpperCase();
		} else if (info != null && !TextUtils.isEmpty(info.name)) {
			name = letterIndexer.toLetters(info.name).substring(0, 1)
					.toUpperCase();
		}

		// if A-Z is right,else is #
		if (name != null && name.matches("[A-Z]")) {
			info.sortLetters = name.toUpperCase();
		} else {
			info.sortLetters = "#";
		}
		return friends.add(info);
	}

	public boolean insertFriend(Friend info, boolean detectDuplicate) {
		// check duplicate
		if (info != null && detectDuplicate) {
			for (Friend item : friends) {
				if (item != null && (item.uid == info.uid)) {
					return false;
				}
			}
		}

		String name = null;
		if (info != null && !TextUtils.isEmpty(info.memoName)) {
			name = letterIndexer.toLetters(info.memoName).substring(0, 1)
					.toUpperCase();
		} else if (info != null && !TextUtils.isEmpty(info.name)) {
			name = letterIndexer.toLetters(info.name).substring(0, 1)
					.toUpperCase();
		}

		// if A-Z is right,else is #
		if (name != null && name.matches("[A-Z]")) {
			info.sortLetters = name.toUpperCase();
		} else {
			info.sortLetters = "#";
		}

		// add item
		cancelFriendsRequest();
		friends.add(info);
		Collections.sort(friends, friendComparator);
		notifySuccess(new Result(11022, null, null, null, 0));
		return true;
	}

	public void removeFriend(long uid) {
		// Only the first friend with that uid is removed; with no match there is no notification
		// and the cache is kept.
		Iterator<Friend> it = friends.iterator();
		while (it.hasNext()) {
			Friend item = it.next();
			if (item.uid == uid) {
				it.remove();
				cancelFriendsRequest();
				notifySuccess(new Result(11019, null, null, null, 0));
				break;
			}
		}
	}

	public void setFriendMemoNameAt(int location, String memoName) {
		// Does nothing when location is past the end or memoName is null. After the re-sort,
		// location may point at a different friend.
		if (location < friends.size() && memoName != null) {
			Friend item = friends.get(location);
			String name = letterIndexer.toLetters(memoName).substring(0, 1)
					.toUpperCase();
			if (name != null && name.matches("[A-Z]")) {
				item.sortLetters = name.toUpperCase();
			} else {
				item.sortLetters = "#";
			}
			item.memoName = memoName;
			Collections.sort(friends, friendComparator);
			notifySuccess(new Result(11018, null, null, null, 0));
		}
	}

	public void setFriendMemoNameByUid(long friendUid, String memoName) {
		// Linear search, first match wins; with no match nothing changes. Unlike insert and
		// remove, the friends cache is kept.
		int foundIndex = -1;
		for (int i = 0; i < friends.size(); i++) {
			Friend item = friends.get(i);
			if (item != null && item.uid == friendUid) {
				foundIndex = i;
				break;
			}
		}

		if (foundIndex >= 0) {
			Friend item = friends.get(foundIndex);
			String name = letterIndexer.toLetters(memoName).substring(0, 1)
					.toUpperCase();
			if (name != null && name.matches("[A-Z]")) {
				item.sortLetters = name.toUpperCase();
			} else {
				item.sortLetters = "#";
			}
			item.memoName = memoName;
			Collections.sort(friends, friendComparator);
			notifySuccess(new Result(11018, null, null, null, 0));
		}
	}

	/*****************************************************************************************
	 * RequestManager.RequestListener implementation
	 */

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// The flag is cleared before the return code is checked, so any finished friends request
		// lets loadFriends send again.
		StateCode retCode = (StateCode) resultData.getParcelable(ResponseKeys.retCode);
		switch (request.getRequestType()) {
			case 11015:
				requesting = false;
				break;
		}

		// The per-type handling below runs only when isSystemError() returns true.
		if (retCode.isSystemError()) {
			SessionManager.getInstance().getSession();

			switch (request.getRequestType()) {
				case 11014: {
					// A missing key reads as 0. A positive count also drops the friends cache so
					// the next loadFriends fetches fresh data; both branches post the count, so
					// listeners hear about zero as well.
					newFriendCount = resultData.getInt("count");
					if (newFriendCount > 0) {
						Bundle bundle = new Bundle();
						bundle.putInt("count", newFriendCount);
						MessagePump.getInstance().post(MessageType.USER_HAS_NEW_FRIEND, bundle);
						cancelFriendsRequest();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("count", 0);
						MessagePump.getInstance().post(MessageType.USER_HAS_NEW_FRIEND, bundle);
					}
					break;
				}
				case 11015: {
					
					// Cleared before rebuilding, so a response without "friends" leaves an empty
					// list that is still marked loaded.
					friends.clear();
					ArrayList<Friend> newFriends = resultData.getParcelableArrayList("friends");
					if (newFriends != null) {
						addFriends(newFriends);
						Collections.sort(friends, friendComparator);
					}

					friendsLoaded = true;
					notifySuccess(new Result(11015, null, null, null, 0));
					break;
				}
				case 11037: {
					// When the response list is null or empty, groups stays the cleared list;
					// otherwise the field points to the response's list.
					groupsLoaded = true;
					groups.clear();
					List<GroupWithMembers> newGroups = resultData
							.getParcelableArrayList("groups_with_members");
					if (newGroups != null && newGroups.size() > 0) {
						groups = newGroups;
					}
					notifySuccess(new Result(11037, null, null, null, 0));
					break;
				}
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
			int errorCode, int errorMessageId) {
		// Only friends and groups requests report failure; any other type, such as the count
		// request, is ignored and leaves newFriendCount unchanged.
		switch (request.getRequestType()) {
		case 11015:
			requesting = false;
			notifyError(new Result(11015, null, null, null, 0));
			break;
		case 11037:
			notifyError(new Result(11037, null, null, null, 0));
			break;
		}
	}

	/*****************************************************************************************
	 * MessageHandler implementation
	 */

	@Override
	public void handleMessage2(Message2 message, Bundle data) {
		switch (message.type) {
			case USER_UPDATE_MEMO_SUCCESS: {
				Friend friend = data.getParcelable("friend");
				if (friend != null) {
					setFriendMemoNameByUid(friend.uid, friend.memoName);
				}
				break;
			}
			case USER_ADD_FRIEND_SUCCESS: {
				Friend friend = data.getParcelable("friend");
				if (friend != null) {
					insertFriend(friend, true);
				} else {
					// With no friend in the message the list is refetched: cancelFriendsRequest
					// clears friendsLoaded first, so loadFriends goes to the network unless a
					// fetch is pending, and the count is refreshed too.
					cancelFriendsRequest();
					loadFriends();
					fetchNewFriendCount();
				}
				break;
			}
			case USER_DEL_FRIEND_SUCCESS: {
				// A missing "uid" reads as 0, which removes only a friend whose uid is 0.
				long uid = data.getLong("uid");
				removeFriend(uid);
				break;
			}
		}
	}

}
