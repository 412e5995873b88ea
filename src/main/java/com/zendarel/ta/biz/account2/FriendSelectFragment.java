/*
 * A picker screen for choosing friends and friend groups. It reads its mode flags from the
 * fragment arguments and starts friend and group loads on the shared FriendProvider. Each result
 * turns into ContactItem rows in an expandable list and fills uid and gid lookup maps. Checks, the
 * selected lists, the avatar strip and the count on the confirm button are all kept in step
 * through those maps. On confirm, selectType decides whether the selection goes back to the
 * calling activity as a result or is sent as an API request, whose reply arrives in
 * onRequestFinished. The two loads can finish in either order, so dataLoaded lets only the second
 * one apply the preselection.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ContactExpandableAdapter;
import com.zendarel.ta.biz.adapter.FriendListAdapter2;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.search.UserSearchFragment;
import com.zendarel.ta.biz.pojo.ContactItem;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.provider.ObservableProvider;
import com.zendarel.ta.biz.provider.ProviderResults;
import com.zendarel.ta.biz.provider.friend.FriendProvider;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.alphabet.AlphabetIndexer;
import com.zendarel.ta.biz.widget.alphabet.FriendComparator;
import com.zendarel.ta.biz.widget.alphabet.SideBar;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.LongArrayUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.GroupMember;
import com.zendarel.ta.net.model.item.user.GroupWithMembers;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendSelectFragment extends XListFragment implements View.OnClickListener,
		ContactExpandableAdapter.OnGroupExpandListener, ObservableProvider.ProviderObserver,
		RequestManager.RequestListener {

	/**
	 * Mode taken from "select_friends_type". It relabels the visibility rows in initViews, sets
	 * which field showSelectedAvatars changes, and in onClick picks between returning a result and
	 * sending one of several requests.
	 */
	int selectType;
	/**
	 * When true, initViews wires the three visibility rows as list headers; when false the radio
	 * fields stay null.
	 */
	private boolean showVisibleType = false;

	private boolean showGroup = true;
	private boolean showWithEntity = false;
	/**
	 * Decides the visible flag set on each preselected friend's row in updateSelectionState.
	 */
	private boolean canCancelPreselected = true;
	/**
	 * Only read for select types 0 and 1, where it chooses which label the private row shows.
	 */
	private boolean selfOwn = false;

	private long entityId;
	private long segmentId;
	private long relatedSegmentId;
	private long groupId;
	/**
	 * Starts from the "visible_type" argument (default 1). Values 1, 3 and 4 check the matching
	 * radio in initViews, and every manual pick sets it to 2. It is returned to the caller or sent
	 * with the range update requests.
	 */
	int visibleType;
	/**
	 * Set to 2 by showSelectedAvatars when selectType is 3.
	 */
	int ownerType;

	/**
	 * The expandable adapter actually attached to the list. resetState creates it lazily, and the
	 * same instance is returned on every call.
	 */
	protected ContactExpandableAdapter friendAdapter;
	protected FriendProvider friendProvider;
	protected AlphabetIndexer pinyinHelper;
	protected FriendComparator alphabetSorter;

	protected SideBar sideBar;
	protected LinearLayout selectedAvatarLayout;
	private HorizontalScrollView userScrollView;
	Button confirmButton;

	private ClearEditText filterEdit;

	private LinearLayout privateVisibleItem;
	private LinearLayout publicVisibleItem;
	private LinearLayout withTaVisibleItem;
	RadioButton privateRadio, publicRadio, withTaRadio;// 默认可见范围选择
	private LinearLayout groupHeaderLayout;

	/**
	 * uid to Friend, filled only after the friend load succeeds.
	 */
	protected Map<Long, Friend> friendMap = new HashMap<Long, Friend>();

	protected boolean showGroupEdit = true;

	protected List<Friend> friends = new ArrayList<Friend>();
	protected List<ContactItem> listItems = new ArrayList<ContactItem>();
	/**
	 * Handshake flag for the two async loads. The first result to arrive sets it and the second
	 * one runs updateSelectionState. It starts true when groups are hidden, because no group load
	 * is ever started in that case.
	 */
	private boolean dataLoaded = false;
	/**
	 * Profiles in the order they were picked, de-duplicated by uid in addSelectedUser. This is the
	 * list returned under "users".
	 */
	ArrayList<UserSimpleProfile> selectedUsers = new ArrayList<UserSimpleProfile>();
	/**
	 * From the "users" argument. updateSelectionState applies it once both loads are done, and
	 * select type 8 compares against it to find new members.
	 */
	private List<? extends UserSimpleProfile> preselectedUsers;
	/**
	 * uid to a single GroupMember, or to an ArrayList of GroupMember when the user sits in several
	 * groups. Readers must test the value with instanceof before casting.
	 */
	private Map<Long, Object> memberSelectionMap = new HashMap<Long, Object>();
	/**
	 * uid to that friend's row item, built from the adapter's kind 1 items. Users who are not
	 * friends have no entry here.
	 */
	private Map<Long, ContactItem> friendItemMap = new HashMap<Long, ContactItem>();
	/**
	 * uid to a Long gid for one group, or to an ArrayList<Long> of gids for several. It has the
	 * same two-shape rule as memberSelectionMap.
	 */
	private Map<Long, Object> groupIdsByUid = new HashMap<Long, Object>();
	/**
	 * gid to that group's row item, filled by indexGroupMembers.
	 */
	private Map<Long, ContactItem> groupItemMap = new HashMap<Long, ContactItem>();
	/**
	 * uid to the avatar view in the strip. Its size is the count shown on the confirm button.
	 */
	private Map<Long, View> selectedViews = new HashMap<Long, View>();
	/**
	 * Users in this map cannot be removed or unchecked. commitOwnerSelections pushes all of them
	 * into the selection.
	 */
	private Map<Long, UserSimpleProfile> ownerProfiles = new HashMap<Long, UserSimpleProfile>();
	/**
	 * Seeded from the "gids" argument. Every writer null-checks it. Removal uses boxed Long
	 * values, so entries are removed by value, not by index.
	 */
	private List<Long> selectedGroupIds;
	/**
	 * Holds the same uids as selectedUsers, in the same order. It is turned into a long[] on
	 * confirm.
	 */
	private List<Long> selectedUids = new ArrayList<Long>();

	@Override
	protected ListDataAdapter getAdapter() {
		return getContactAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced without a check, so the fragment must be created with an
		// arguments bundle.
		ownerType = getArguments().getInt("owner_type", 1);
		visibleType = getArguments().getInt("visible_type", 1);
		selectType = getArguments().getInt("select_friends_type");
		entityId = getArguments().getLong("eid");
		segmentId = getArguments().getLong("sid");
		relatedSegmentId = getArguments().getLong("rsid");
		groupId = getArguments().getLong("gid");
		showGroup = getArguments().getBoolean("show_group", true);
		showWithEntity = getArguments().getBoolean("show_with_entity", false);
		showVisibleType = getArguments().getBoolean("show_type", false);
		canCancelPreselected = getArguments().getBoolean("can_cancle_preselected", true);
		selfOwn = getArguments().getBoolean("self_own", true);
		// Without groups there is no group-edit button, and dataLoaded is set in advance because
		// only the friend load will report back.
		if (showGroup) {
			showGroupEdit = true;
		} else {
			showGroupEdit = false;
			dataLoaded = true;
		}

		preselectedUsers = getArguments().getParcelableArrayList("users");
		// The "gids" long array becomes the mutable selectedGroupIds list that the select and
		// deselect paths edit.
		selectedGroupIds = LongArrayUtils.toLongList(getArguments().getLongArray("gids"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView survives view recreation. Setup runs only the first time, so the provider
		// observer and the list headers are each added once.
		if (null == contentView) {
			contentView = inflater.inflate(R.layout.fragment_friend_list_layout, null);
			contentView.findViewById(R.id.guide_empty).setVisibility(View.GONE);
			filterEdit = (ClearEditText) contentView.findViewById(R.id.filter_edit);
			filterEdit.setOnClickListener(this);
			// The provider is a shared singleton. This fragment receives its results through
			// onSuccess, onUpdate and onError until onDestroy unregisters it.
			friendProvider = FriendProvider.getInstance();
			friendProvider.addObserver(this);
			contentView.findViewById(R.id.img_add).setOnClickListener(this);
			initViews(inflater);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the observer that was registered once in onCreateView.
		friendProvider.removeObserver(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// An optional "title" argument replaces the default title when it is not blank.
		String t = getArguments().getString("title");
		if (!FileUtils.isBlank(t)) {
			setTitle2(t);
		}
		contentView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		// The edit-group button is shown only in group mode, and its click goes to onClick.
		if (showGroupEdit) {
			rightButton.setText(getString(R.string.label_edit_group));
			rightButton.setOnClickListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both adapters are refreshed on resume so checks changed while another screen was open
		// show up.
		resetState().notifyDataSetChanged();
		getContactAdapter().notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The right button is hidden when the screen stops.
		hideRightButton();
	}

	/**
	 * Builds the header rows, binds the expandable adapter and starts the loads. Headers are added
	 * before setAdapter, which older ListView versions require.
	 */
	protected void initViews(LayoutInflater inflater) {
		selectedAvatarLayout = (LinearLayout) contentView.findViewById(R.id.ll_users);
		userScrollView = (HorizontalScrollView) contentView.findViewById(R.id.hs_users);

		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(true);
		// All three rows are inflated in every case. Only when showVisibleType is true are their
		// radios looked up, which is why clearRadioChecks null-checks them.
		privateVisibleItem = (LinearLayout) inflater.inflate(R.layout.type_select_layout, null);
		publicVisibleItem = (LinearLayout) inflater.inflate(R.layout.type_select_layout, null);
		withTaVisibleItem = (LinearLayout) inflater.inflate(R.layout.type_select_layout, null);
		if (showVisibleType) {
			privateRadio = (RadioButton) privateVisibleItem.findViewById(R.id.rb_select);
			publicRadio = (RadioButton) publicVisibleItem.findViewById(R.id.rb_select);
			withTaRadio = (RadioButton) withTaVisibleItem.findViewById(R.id.rb_select);
			((TextView) privateVisibleItem.findViewById(R.id.tv_name)).setText(getString(R.string.label_visible_private));
			((TextView) publicVisibleItem.findViewById(R.id.tv_name)).setText(getString(R.string.label_visible_public));
			((TextView) withTaVisibleItem.findViewById(R.id.tv_name)).setText(getString(R.string.label_with_ta));
			privateVisibleItem.setOnClickListener(new ModeOneClickListener(this));
			publicVisibleItem.setOnClickListener(new ModeThreeClickListener(this));
			// The public row is added first, so it appears above the private row.
			getListView().addHeaderView(publicVisibleItem);
			getListView().addHeaderView(privateVisibleItem);
			if (showWithEntity) {
				withTaVisibleItem.setOnClickListener(new ModeFourClickListener(this));
				getListView().addHeaderView(withTaVisibleItem);
			}

			// Types 0 and 1 relabel the private row and types 6 and 7 relabel the public row. Any
			// other type keeps the default labels.
			switch (selectType) {
			case 0:
			case 1:
				String selectTitle = getString(R.string.label_visible_owner);
				if (selfOwn) {
					selectTitle = getString(R.string.label_visible_self_own);
				}
				((TextView) privateVisibleItem.findViewById(R.id.tv_name)).setText(selectTitle);
				break;
			case 6:
			case 7:
				((TextView) publicVisibleItem.findViewById(R.id.tv_name)).setText("路人");
				break;
			}

			// A visibleType of 2, meaning chosen people, checks no radio.
			switch (visibleType) {
			case 1:
				privateRadio.setChecked(true);
				break;
			case 3:
				publicRadio.setChecked(true);
				break;
			case 4:
				withTaRadio.setChecked(true);
				break;
			}
		}

		groupHeaderLayout = (LinearLayout) inflater.inflate(R.layout.mygroup_textview_layout, null);
		pinyinHelper = AlphabetIndexer.getInstance();
		alphabetSorter = new FriendComparator();
		// The group header is added here and removed again later if groups are hidden or the group
		// load comes back empty.
		getListView().addHeaderView(groupHeaderLayout);

		((ExpandableListView) getListView()).setAdapter(resetState());
		sideBar = (SideBar) contentView.findViewById(R.id.sb_sidebar);
		sideBar.setOnLetterChangeListener(new LetterScrollListener(this));

		// Both loads are asynchronous. Their results come back through onSuccess, and the order of
		// arrival is not fixed.
		friendProvider.loadFriends();
		if (showGroupEdit) {
			friendProvider.loadGroups();
		} else {
			getListView().removeHeaderView(groupHeaderLayout);
		}

	}

	@Override
	protected ListView getListView() {
		// Looks up the ExpandableListView lazily and attaches the group and child click listeners
		// once. The ExpandableListView casts elsewhere rely on this method.
		if (listView == null) {
			listView = (ExpandableListView) contentView.findViewById(R.id.elistview);
			((ExpandableListView) listView).setOnGroupClickListener(new GroupClickListener(this));
			((ExpandableListView) listView).setOnChildClickListener(new MemberClickListener(this));
		}
		return listView;
	}

	/**
	 * Returns the single expandable adapter, creating it on the first call and registering this
	 * fragment for expand clicks. It clears no state.
	 */
	protected ContactExpandableAdapter resetState() {
		if (friendAdapter == null) {
			friendAdapter = new ContactExpandableAdapter(getActivity(), true);
			friendAdapter.setExpandListener(this);
		}
		return friendAdapter;
	}

	/**
	 * Lazily creates the FriendListAdapter2 in the base adapter field, with a selection listener
	 * bound to this fragment.
	 */
	protected FriendListAdapter2 getContactAdapter() {
		if (adapter == null) {
			adapter = new FriendListAdapter2(getActivity(), true, new FriendSelectionListener(this));
		}
		return (FriendListAdapter2) adapter;
	}

	/**
	 * Selecting a user touches all three pieces of state: the avatar strip, the selected lists,
	 * and the row and member checks.
	 */
	private void addProfile(UserSimpleProfile u) {
		addAvatarView(u);
		addSelectedUser(u);
		selectUser(u);
	}

	/**
	 * Undoes addProfile. It also drops every group containing the user from selectedGroupIds,
	 * because that group is no longer fully chosen.
	 */
	void removeProfile(UserSimpleProfile u) {
		removeSelectedUser(u);
		deselectUser(u);
		removeAvatarView(u);
		removeGroupIndexes(u);
	}

	/**
	 * Removes by uid, not by object identity. The loop breaks right after the list removal, so the
	 * iterator is never used again after the list changes.
	 */
	private void removeSelectedUser(UserSimpleProfile u) {
		if (u != null) {
			if (selectedUsers != null) {
				Iterator<UserSimpleProfile> iter = selectedUsers.iterator();
				while (iter.hasNext()) {
					UserSimpleProfile u1 = iter.next();
					if (u1.uid == u.uid) {
						selectedUsers.remove(u1);
						break;
					}
				}
			}
			if (selectedUids != null) {
				// The boxed uid makes this remove(Object), so the value is removed rather than an
				// index.
				selectedUids.remove(u.uid);
			}
		}
	}

	/**
	 * Does nothing for owners or for users without an avatar view. Removing a user while others
	 * remain clears the radios and switches visibleType to 2.
	 */
	private void removeSelectedAvatar(UserSimpleProfile u) {
		View uView = selectedViews.get(u.uid);
		if (uView != null && ownerProfiles.get(u.uid) == null) {
			selectedAvatarLayout.removeView(uView);
			selectedViews.remove(u.uid);
			removeSelectedUser(u);
			if (selectedViews.size() == 0) {
				confirmButton.setText("确定");
			} else {
				confirmButton.setText("确定" + "(" + selectedViews.size() + ")");
				if (privateRadio != null) {
					privateRadio.setChecked(false);
					publicRadio.setChecked(false);
					withTaRadio.setChecked(false);
				}
				if (selectedUids.size() > 0) {
					visibleType = 2;
				}
			}
		}
	}

	/**
	 * Clear the selected users and selected view
	 */
	final void clearSelection() {
		// Empties the avatar strip and the view map, then all three selection lists. Row checks
		// are left unchanged.
		selectedViews.clear();
		selectedAvatarLayout.removeAllViews();
		confirmButton.setText("确定");
		clearSelectedLists();
	}

	/**
	 * Rebuilds the strip from the given list. These avatars get no tag, id or click listener and
	 * are not added to selectedViews. The radios are used without null checks, so this needs the
	 * visibility rows to exist.
	 */
	private void showSelectedAvatars(List<UserSimpleProfile> users) {
		contentView.findViewById(R.id.hs_users).setVisibility(View.VISIBLE);

		int selectedAvatarSize = getResources().getDimensionPixelSize(R.dimen.icon_size_small);
		int selectedAvatarGap = getResources().getDimensionPixelSize(R.dimen.padding_l7);
		LayoutParams params = new LayoutParams(selectedAvatarSize, selectedAvatarSize);
		selectedAvatarLayout.removeAllViews();

		if (users.size() == 0) {
			confirmButton.setText("确定");
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setText("确定" + "(" + users.size() + ")");
			confirmButton.setEnabled(true);
			privateRadio.setChecked(false);
			publicRadio.setChecked(false);
			withTaRadio.setChecked(false);
			// Select type 3 marks the owner type; every other type marks visibility as chosen
			// people.
			if (selectType == 3) {
				ownerType = 2;
			} else {
				visibleType = 2;
			}
		}
		for (int i = 0; i < users.size(); i++) {
			UserSimpleProfile user = users.get(i);
			RoundedImageView uavatarView = new RoundedImageView(getActivity());
			uavatarView.setCornerRadiusDimen(R.dimen.image_round_corner);
			uavatarView.setLayoutParams(params);
			uavatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			uavatarView.setPadding(selectedAvatarGap, selectedAvatarGap, selectedAvatarGap, selectedAvatarGap);
			ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(user.avatarURL), uavatarView,
					ImageOptions.getFadeOptions());
			selectedAvatarLayout.addView(uavatarView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tag set in addAvatarView carries the profile behind a tapped avatar. Owners only get
		// a toast.
		case R.id.img_uavatar:
			UserSimpleProfile u = (UserSimpleProfile) v.getTag();
			if (u != null) {
				if (ownerProfiles.get(u.uid) != null) {
					ToastUtils.show(getActivity(), getString(R.string.can_not_remove));
				} else {
					removeSelectedAvatar(u);
					removeGroupIndexes(u);
					removeSelectedUser(u);
					// Only friends have rows to uncheck; a user added from search who is not a
					// friend has no entry.
					ContactItem item = friendItemMap.get(u.uid);
					if (item != null) {
						deselectItem(item);
						resetState().notifyDataSetChanged();
					}
				}
			}
			break;
		case R.id.btn_right:
			ActivityLauncher.open(getActivity(), FriendGroupListFragment.class.getName(), null, false);
			break;
		case R.id.filter_edit:
			Bundle intent = new Bundle();
			intent.putInt("search_scope", 2);
			intent.putBoolean("back_on_click", true);
			// Request code 1 is matched in onActivityResult, which adds the picked user.
			ActivityLauncher.openForResult(this, UserSearchFragment.class.getName(), intent, 1);
			break;
		case R.id.btn_confirm:// 确定
			// Each array stays null when its list is empty or null. For example, selectedUids [5,
			// 9] becomes uids {5, 9}.
			long[] groupIds = null, uids = null;
			if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
				groupIds = new long[selectedGroupIds.size()];
				Iterator<Long> it = selectedGroupIds.iterator();
				int i = 0;
				while (it.hasNext()) {
					groupIds[i] = it.next();
					i++;
				}

			}

			if (selectedUids != null && selectedUids.size() > 0) {
				uids = new long[selectedUids.size()];
				Iterator<Long> it = selectedUids.iterator();
				int i = 0;
				while (it.hasNext()) {
					uids[i] = it.next();
					i++;
				}
			}

			Session session = SessionManager.getInstance().getSession();
			// Types 0, 4 and 6 return the visibility, users and gids. Types 1, 5 and 7 send range
			// updates, type 3 adds owners and type 8 adds group members. Type 9 and every other
			// value return only the users. Request replies come back to onRequestFinished.
			switch (selectType) {
			case 0:
			case 4:
			case 6:
				Intent intent1 = new Intent();
				intent1.putExtra("visible_type", visibleType);
				intent1.putParcelableArrayListExtra("users", selectedUsers);
				if (groupIds != null && groupIds.length > 0) {
					intent1.putExtra("gids", groupIds);
				}
				getActivity().setResult(Activity.RESULT_OK, intent1);
				getActivity().finish();
				break;
			case 1:
				getApiClient().execute(
						ApiRequests.updateVisibleRange(session.sessionId, session.uid, entityId, visibleType, uids,
								groupIds),
						this);
				break;
			case 3:
				// With no uids chosen, no request is sent and the screen just goes back.
				if (uids != null && uids.length > 0) {
					getApiClient().execute(ApiRequests.addEntityOwners(session.sessionId, session.uid, entityId, uids),
							this);
				} else {
					getActivity().onBackPressed();
				}

				break;
			case 5:
				getApiClient().execute(
						ApiRequests.updateSegVisibleRange(session.sessionId, session.uid, entityId, segmentId,
								visibleType, uids, groupIds), this);
				break;
			case 7:
				getApiClient().execute(
						ApiRequests.updateHiddenVisibleRange(session.sessionId, session.uid, entityId, segmentId,
								relatedSegmentId, visibleType, uids, groupIds), this);
				break;
			case 8:
				// For an existing group, the request carries only the new uids. Example:
				// preselected {1, 2} and selected [1, 2, 7] gives a count of 3, which is more than
				// 2. values is filled only with 7, so i is 1 and copyOf trims the array to {7}. If
				// the count is not greater than the preselected count, the screen goes back
				// without a request.
				if (groupId > 0) {// 已经有群组
					if (selectedUids != null && selectedUids.size() > 0 && selectedUids.size() > preselectedUsers.size()) {
						// only the uids that were not preselected are submitted
						long[] values = new long[selectedUids.size()];
						Iterator<Long> it = selectedUids.iterator();
						int i = 0;
						while (it.hasNext()) {
							long uid = it.next();
							boolean found = false;
							for (UserSimpleProfile user : preselectedUsers) {
								if (user.uid == uid) {
									found = true;
								}
							}
							if (!found) {
								values[i] = uid;
								i++;
							}
						}
						values = Arrays.copyOf(values, i);
						getApiClient().execute(
								ApiRequests.addGroupMembers(session.sessionId, session.uid, groupId, values), this);
					} else {
						getActivity().onBackPressed();
					}
				} else {
					// With no group yet, the chosen users go back to the caller, which creates the
					// group.
					Intent intent2 = new Intent();
					intent2.putParcelableArrayListExtra("users", selectedUsers);
					getActivity().setResult(Activity.RESULT_OK, intent2);
					getActivity().finish();
				}
				break;
			case 9:
				Intent intent3 = new Intent();
				intent3.putParcelableArrayListExtra("users", selectedUsers);
				getActivity().setResult(Activity.RESULT_OK, intent3);
				getActivity().finish();
				break;
			default:
				Intent intent4 = new Intent();
				intent4.putParcelableArrayListExtra("users", selectedUsers);
				getActivity().setResult(Activity.RESULT_OK, intent4);
				getActivity().finish();
				break;
			}
			break;
		case R.id.img_add:
			ActivityLauncher.open(getActivity(), InviteFriendFragment.class.getName(), null, false);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 matches the openForResult call made from the filter box.
		case 1:// 从搜索界面返回
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The search screen returns one profile. addPickedUser also switches visibleType
				// to 2.
				UserSimpleProfile u = data.getParcelableExtra("user_profile");
				addPickedUser(u);
			}
			break;
		}
	}

	/**
	 * Triggers when any group items expanded/collapsed
	 */
	@Override
	public void onExpandClick(int position) {
		// Toggles the tapped group between expanded and collapsed.
		if (((ExpandableListView) getListView()).isGroupExpanded(position)) {
			((ExpandableListView) getListView()).collapseGroup(position);
		} else {
			((ExpandableListView) getListView()).expandGroup(position);
		}
	}

	@Override
	public void onSuccess(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {
			// Groups are inserted at index 0, so they come before the friends but in reverse
			// provider order: groups [A, B] end up as [B, A, friends...]. The indexes are rebuilt
			// from the adapter items afterwards.
			case 11037:
				List<GroupWithMembers> groups = friendProvider.getGroups();
				if (groups != null && groups.size() > 0) {
					for (GroupWithMembers group : groups) {
						ContactItem item = new ContactItem();
						item.kind = 2;
						item.group = group;
						listItems.add(0, item);
					}
					resetState().setItems(listItems);
					resetState().notifyDataSetChanged();
				} else {
					// With no groups, the "my groups" header is removed.
					getListView().removeHeaderView(groupHeaderLayout);
				}
				indexGroupMembers();

				// Whichever load finishes second applies the preselection. Both data sets must be
				// indexed before that can happen.
				if (dataLoaded) {
					updateSelectionState();
				} else {
					dataLoaded = true;
				}

				break;
			case 11015:
				// Hides the progress dialog that onUpdate showed for this load.
				getBaseActivity().getTipDialog().hide();
				friends = friendProvider.getFriends();
				if (friends != null && friends.size() > 0) {
					for (Friend friend : friends) {
						ContactItem item = new ContactItem();
						item.kind = 1;
						item.friend = friend;
						// Friends are appended, so they stay below any group rows already
						// inserted.
						listItems.add(item);
					}
					resetState().setItems(listItems);
					resetState().notifyDataSetChanged();
					for (Friend friend : friends) {
						friendMap.put(friend.uid, friend);
					}
				}

				// friendItemMap is built from the adapter's items, so it refers to the same
				// objects that the list draws.
				List<ContactItem> items = resetState().getItems();
				if (items != null) {
					for (ContactItem item : items) {
						if (item.kind == 1) {
							friendItemMap.put(item.friend.uid, item);
						}
					}
				}

				if (dataLoaded) {
					updateSelectionState();
				} else {
					dataLoaded = true;
				}
				break;
			}
		}
	}

	@Override
	public void onUpdate(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {
			// Shows the progress dialog while the friend load is running; onSuccess or onError
			// hides it.
			case 11015:
				getBaseActivity().getTipDialog().show();
				break;
			}
		}
	}

	@Override
	public void onError(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {
			case 11015:
				getBaseActivity().getTipDialog().hide();
				break;
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Runs for both success and error codes. The invite analytics event is recorded before the
		// outcome is checked.
		StateCode sc = (StateCode) resultData.getParcelable(ResponseKeys.retCode);
		Map<String, String> maps = new HashMap<String, String>(3);
		maps.put("ret_code", String.valueOf(sc.code));
		maps.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
		switch (request.getRequestType()) {
		case 14022: // 邀请
			maps.put("way", "app");
			MobclickAgent.onEvent(getActivity(), "invite_owner", maps);
			break;
		}

		// Only successful responses reach the request-type handling below. Error codes go to
		// handleServiceError.
		if (!sc.isSystemError()) {
			handleServiceError(request, resultData);
			return;
		}

		// Reached only when sc.isSystemError() returns true. The gid list is rebuilt here because
		// the selection may have changed since confirm.
		Bundle bundle = new Bundle();
		long[] groupIds = null;
		if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
			groupIds = new long[selectedGroupIds.size()];
			Iterator<Long> it = selectedGroupIds.iterator();
			int i = 0;
			while (it.hasNext()) {
				groupIds[i] = it.next();
				i++;
			}

		}
		switch (request.getRequestType()) {
		case 11043:
			// Any pending group load is cancelled before a fresh one starts, so the provider's
			// group list takes in the new members.
			FriendProvider.getInstance().cancelGroupsRequest();
			FriendProvider.getInstance().loadGroups();
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("users", selectedUsers);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		case 14022:
			// Two cached responses are dropped so the next reads fetch fresh data after the
			// invite.
			getApiClient().removeCache(14002);
			getApiClient().removeCache(14021);
			ToastUtils.show(getActivity(), "邀请已发出，等待对方确认");
			getActivity().onBackPressed();
			break;
		case 14031:
			getApiClient().removeCache(14030);
			getApiClient().removeCache(14002);
			ToastUtils.show(getActivity(), getString(R.string.update_visible_range_success));
			// The bundle tells listeners which entity changed and what its new visibility, users
			// and gids are.
			bundle.putInt("visible_type", visibleType);
			bundle.putParcelableArrayList("users", selectedUsers);
			if (groupIds != null && groupIds.length > 0) {
				bundle.putLongArray("gids", groupIds);
			}
			bundle.putLong("eid", entityId);
			MessagePump.getInstance().post(Message2.MessageType.ENTITY_UPDATE_VISIBLE_RANGE, bundle);
			getActivity().onBackPressed();
			break;
		case 15005:
		case 16003:
			Session session = SessionManager.getInstance().getSession();
			// The cache key is the hash of a rebuilt getNewestSegments request. The arguments must
			// match the ones used when the segment list was cached, or the entry is not found.
			getApiClient().removeCacheEntries(
					ApiRequests.getNewestSegments(session.sessionId, session.uid, entityId, 0L, 0, 20).hashCode(), 14008);
			// Segment listeners get the same fields as for entity updates, plus the segment id.
			bundle.putInt("visible_type", visibleType);
			bundle.putParcelableArrayList("users", selectedUsers);
			bundle.putLong("eid", entityId);
			bundle.putLong("sid", segmentId);
			if (groupIds != null && groupIds.length > 0) {
				bundle.putLongArray("gids", groupIds);
			}
			MessagePump.getInstance().post(Message2.MessageType.SEG_UPDATE_VISIBLE_SUCCESS, bundle);
			ToastUtils.show(getActivity(), "修改成功");
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorCode, int errorType) {
		// Errors only record the analytics event for invites. The screen stays open and the
		// selection is kept.
		HashMap<String, String> maps = new HashMap<String, String>(3);
		maps.put("ret_code", String.valueOf(errorCode));
		maps.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
		switch (request.getRequestType()) {
		case 14022:// 邀请
			maps.put("way", "app");
			MobclickAgent.onEvent(getActivity(), "invite_owner", maps);
			break;
		}
	}

	/**
	 * Each list is null-checked, since selectedGroupIds can arrive null from the arguments.
	 */
	private void clearSelectedLists() {
		if (selectedUsers != null) {
			selectedUsers.clear();
		}
		if (selectedGroupIds != null) {
			selectedGroupIds.clear();
		}
		if (selectedUids != null) {
			selectedUids.clear();
		}
	}

	/**
	 * Walks the kind 2 rows to fill groupItemMap, groupIdsByUid and memberSelectionMap. Example: a
	 * user 7 in groups 10 and 20 gets [10, 20] and two GroupMember entries.
	 */
	private void indexGroupMembers() {
		List<ContactItem> items = resetState().getItems();
		if (items != null) {
			for (ContactItem item : items) {
				if (item.kind == 2) {
					long gid = item.group.group.gid;
					// 维护一个分组
					groupItemMap.put(gid, item);
					List<GroupMember> members = item.group.members;
					if (members != null) {
						for (GroupMember m : members) {
							addGroupIndex(m.uid, gid);
							// 对所有group的成员添加一个索引,供选择使用
							addMemberIndex(m.uid, m);
						}
					}
				}
			}
		}
	}

	/**
	 * uid=>group,uid=>[group1,group2...]
	 */
	private void addGroupIndex(long uid, long gid) {
		// The first gid is stored as a bare Long and the second turns the value into a list.
		// Example: 10 gives 10, then 20 gives [10, 20], then 30 gives [10, 20, 30].
		if (groupIdsByUid.get(uid) == null) {
			groupIdsByUid.put(Long.valueOf(uid), gid);
		} else {
			List<Long> gids = null;
			Object od = groupIdsByUid.get(uid);
			if (od instanceof Long) {
				gids = new ArrayList<Long>();
				gids.add((Long) od);
				gids.add(gid);
			} else {
				gids = (ArrayList<Long>) od;
				gids.add(gid);
			}
			groupIdsByUid.put(uid, gids);
		}

	}

	/**
	 * uid1=>member,uid2=>[member1,member2...]
	 */
	private void addMemberIndex(long uid, GroupMember item) {
		// Same two-shape scheme as addGroupIndex, here keeping every GroupMember object for the
		// uid so that selecting the user checks each group's copy.
		if (memberSelectionMap.get(uid) == null) {
			memberSelectionMap.put(uid, item);
		} else {
			List<GroupMember> members = null;
			Object od = memberSelectionMap.get(uid);
			if (od instanceof GroupMember) {
				members = new ArrayList<GroupMember>();
				members.add((GroupMember) od);
				members.add(item);
			} else {
				members = (ArrayList<GroupMember>) od;
				members.add(item);
			}
			memberSelectionMap.put(uid, members);
		}
	}

	public void addPickedUser(UserSimpleProfile u) {
		// A single manual pick means chosen people, so the visibility radios are cleared.
		visibleType = 2;
		clearRadioChecks();
		addProfile(u);
		getContactAdapter().notifyDataSetChanged();
	}

	private void updateSelectionState() {
		// The empty guide shows only when there are no friends and no groups at all.
		if (friends.size() <= 0 && groupItemMap.size() <= 0) {
			contentView.findViewById(R.id.guide_empty).setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.guide_empty).setVisibility(View.GONE);
		}
		// 这里表示直接打钩选择，接下来是批量选择即可（针对预选择风格）
		if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
			// Preselected groups get their rows and members checked. selectGroup does not add
			// those users to the strip or to the selected lists.
			for (long gid : selectedGroupIds) {
				ContactItem groupItem = groupItemMap.get(gid);
				if (groupItem != null) {
					selectGroup(groupItem.group);
				}
			}
		}
		// Each preselected user goes through addPickedUser. So even a non-friend gets an avatar,
		// and any preselection sets visibleType to 2.
		if (preselectedUsers != null && preselectedUsers.size() > 0) {
			for (UserSimpleProfile u : preselectedUsers) {
				ContactItem item = friendItemMap.get(u.uid);
				if (item != null) {
					if (canCancelPreselected) {
						item.visible = true;
					} else {
						item.visible = false;
					}
				}
				addPickedUser(u);
			}
		}
	}

	/**
	 * Marks every owner as selected and adds its avatar. Owners are appended to selectedUsers
	 * directly, without the uid check or the selectedUids update that addSelectedUser does.
	 */
	final void commitOwnerSelections() {
		if (ownerProfiles != null && ownerProfiles.size() > 0) {
			for (long uid : ownerProfiles.keySet()) {
				UserSimpleProfile u = ownerProfiles.get(uid);
				selectUser(u);
				addAvatarView(u);
				selectedUsers.add(u);
			}
		}
	}

	/**
	 * Deselect the item, the method will cancel selection state
	 */
	private void deselectItem(ContactItem item) {
		// For a friend row, it unchecks the friend, every group containing the friend (dropping
		// those gids), and every GroupMember copy. For a group row, it unchecks the group and each
		// member that is not held by another checked group.
		if (item != null) {
			if (item.kind == 1) {
				// Owners are protected from unchecking only when selectType is 1.
				if (selectType == 1 && ownerProfiles.get(item.friend.uid) != null) {
					ToastUtils.show(getActivity(), "can't uncheck owner");
				} else {
					item.checked = false;
					Object od = groupIdsByUid.get(item.friend.uid);
					if (od != null) {
						if (od instanceof Long) {
							long gid = (Long) od;
							ContactItem groupItem = groupItemMap.get(gid);
							if (groupItem != null) {
								groupItem.checked = false;
							}
							if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
								selectedGroupIds.remove(gid);
							}
						} else {
							List<Long> groupIds = (ArrayList) od;
							for (long gid : groupIds) {
								ContactItem groupItem = groupItemMap.get(gid);
								if (groupItem != null) {
									groupItem.checked = false;
								}
								if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
									selectedGroupIds.remove(gid);
								}
							}
						}
					}
					Object od1 = memberSelectionMap.get(item.friend.uid);
					if (od1 != null) {
						if (od1 instanceof GroupMember) {
							((GroupMember) od1).isSelected = false;
						} else {
							List<GroupMember> members = (ArrayList) od1;
							for (GroupMember member : members) {
								member.isSelected = false;
							}
						}
					}
				}
			} else if (item.kind == 2) {
				item.checked = false;
				long gid = item.group.group.gid;
				List<GroupMember> members = item.group.members;
				if (members != null && members.size() > 0) {
					for (int i = 0; i < members.size(); i++) {
						GroupMember member = members.get(i);
						Object od = groupIdsByUid.get(member.uid);
						boolean deselect = true;
						// Only members in several groups can be kept by another checked group. A
						// single-group member is always deselected.
						if (od != null && od instanceof ArrayList<?>) {
							List<Long> groupIds = (ArrayList) od;
							if (groupIds != null && groupIds.size() > 0) {
								for (long groupId : groupIds) {
									ContactItem groupItem = groupItemMap.get(groupId);
									if (groupItem != null && groupItem.checked) {
										deselect = false;
										break;
									}
								}
							}
						}
						if (deselect) {
							deselectMember(member);
						}
					}
				}
				if (selectedGroupIds != null) {
					selectedGroupIds.remove(gid);
				}
			}
		}
	}

	/**
	 * Deselect the member, the method will cancel selection state
	 */
	private void deselectMember(GroupMember member) {
		// Unchecks the member everywhere: the friend row, every GroupMember copy, and every group
		// containing the member, whose gids are also removed from the selection.
		if (member != null) {
			if (selectType == 1 && ownerProfiles.get(member.uid) != null) {
				ToastUtils.show(getActivity(), "can't uncheck owner");
			} else {
				member.isSelected = false;
				ContactItem friendItem = friendItemMap.get(member.uid);
				if (friendItem != null) {
					friendItem.checked = false;
				}
				Object od = memberSelectionMap.get(member.uid);
				if (od != null) {
					if (od instanceof GroupMember) {
						((GroupMember) od).isSelected = false;
					} else {
						List<GroupMember> members = (ArrayList) od;
						if (members != null && members.size() > 0) {
							for (GroupMember m : members) {
								m.isSelected = false;
							}
						}
					}
				}

				Object od1 = groupIdsByUid.get(member.uid);
				if (od1 != null) {
					if (od1 instanceof ArrayList<?>) {
						List<Long> groupIds = (ArrayList) od1;
						if (groupIds != null && groupIds.size() > 0) {
							for (long gid : groupIds) {
								ContactItem groupItem = groupItemMap.get(gid);
								if (groupItem != null) {
									groupItem.checked = false;
								}
								if (selectedGroupIds != null) {
									selectedGroupIds.remove(gid);
								}
							}
						}
					} else if (od1 instanceof Long) {
						long gid = (Long) od1;
						ContactItem groupItem = groupItemMap.get(gid);
						if (groupItem != null) {
							groupItem.checked = false;
						}
						if (selectedGroupIds != null) {
							selectedGroupIds.remove(gid);
						}
					}
				}
			}
		}
	}

	/**
	 * Select the group, the method will select all the members of group.
	 */
	void selectGroup(GroupWithMembers group) {
		// Checks the group row and every member through selectUser. selectedGroupIds and the
		// selected user lists are not changed here.
		if (group != null) {
			long gid = group.group.gid;
			List<GroupMember> members = group.members;
			ContactItem groupItem = groupItemMap.get(gid);
			if (groupItem != null) {
				groupItem.checked = true;
			}
			if (members != null && members.size() > 0) {
				for (GroupMember m : members) {
					selectUser(m);
				}
			}
		}
	}

	/**
	 * Deselect the group, the method will deselect all selectable members that
	 * are not in another selected group.
	 */
	private void deselectGroup(GroupWithMembers group) {
		// Unchecks the group and then each member that is neither an owner nor in another checked
		// group. The gid itself is not removed from selectedGroupIds.
		if (group != null) {
			long gid = group.group.gid;
			List<GroupMember> members = group.members;
			ContactItem item = groupItemMap.get(gid);
			if (item != null) {
				item.checked = false;
			}
			if (members != null && members.size() > 0) {
				for (GroupMember m : members) {
					if (isSelectable(m) && !isGroupSelected(m)) {
						deselectUser(m);
					}
				}
			}
		}
	}

	/**
	 * select the user, for select, no matter friend or group member, the method
	 * just do the thing of selection, never check whether has been selected
	 */
	private void selectUser(UserSimpleProfile u) {
		// Only flips check flags: on the friend row and on every GroupMember copy. The selected
		// lists and avatars are left unchanged.
		if (u != null) {
			ContactItem friendItem = friendItemMap.get(u.uid);
			if (friendItem != null) {
				friendItem.checked = true;
			}
			Object od = memberSelectionMap.get(u.uid);
			if (od != null) {
				if (od instanceof GroupMember) {
					((GroupMember) od).isSelected = true;
				} else {
					List<GroupMember> members = (ArrayList) od;
					if (members != null && members.size() > 0) {
						for (GroupMember m : members) {
							m.isSelected = true;
						}
					}
				}
			}
		}
	}

	/**
	 * deselect the user, for deselect, no matter friend or group member, the
	 * method just do the thing of deselection, never check whether has been
	 * selected
	 */
	private void deselectUser(UserSimpleProfile u) {
		// Apart from unchecking the user, every group the user belongs to is unchecked and removed
		// from selectedGroupIds, because it is no longer complete.
		if (u != null) {
			// 1 处理联系人是否选中(包含在组内)
			ContactItem friendItem = friendItemMap.get(u.uid);
			if (friendItem != null) {
				friendItem.checked = false;
			}
			// 2 处理组成员是否选中
			Object od = memberSelectionMap.get(u.uid);
			if (od != null) {
				if (od instanceof GroupMember) {
					((GroupMember) od).isSelected = false;
				} else {
					List<GroupMember> members = (ArrayList) od;
					if (members != null && members.size() > 0) {
						for (GroupMember m : members) {
							m.isSelected = false;
						}
					}
				}
			}
			// 3 处理组内联系人是否重置非选中状态
			Object od1 = groupIdsByUid.get(u.uid);
			if (od1 != null) {
				if (od1 instanceof ArrayList<?>) {
					List<Long> groupIds = (ArrayList) od1;
					if (groupIds != null && groupIds.size() > 0) {
						for (long gid : groupIds) {
							ContactItem groupItem = groupItemMap.get(gid);
							if (groupItem != null) {
								groupItem.checked = false;
							}
							if (selectedGroupIds != null) {
								selectedGroupIds.remove(gid);
							}
						}
					}
				} else if (od1 instanceof Long) {
					long gid = (Long) od1;
					ContactItem groupItem = groupItemMap.get(gid);
					if (groupItem != null) {
						groupItem.checked = false;
					}
					if (selectedGroupIds != null) {
						selectedGroupIds.remove(gid);
					}
				}
			}
		}
	}

	/**
	 * Is the user selectable, basically is the user not owner.
	 */
	private boolean isSelectable(UserSimpleProfile u) {
		// Owners are the only users this rule excludes; null is also treated as not selectable.
		return u != null && ownerProfiles.get(u.uid) == null;
	}

	/**
	 * Is group selected, checkes whether any group to which the user belonging
	 * has been selected.
	 */
	private boolean isGroupSelected(UserSimpleProfile u) {
		// Returns true as soon as any one of the user's groups is checked.
		if (u == null) {
			return false;
		}
		Object od = groupIdsByUid.get(u.uid);
		if (od != null) {
			if (od instanceof ArrayList<?>) {
				List<Long> groupIds = (ArrayList) od;
				if (groupIds != null && groupIds.size() > 0) {
					for (long gid : groupIds) {
						ContactItem groupItem = groupItemMap.get(gid);
						if (groupItem != null && groupItem.checked) {
							return true;
						}
					}
				}
			} else if (od instanceof Long) {
				// od is a boxed Long here, so it matches the Long keys of groupItemMap directly.
				ContactItem groupItem = groupItemMap.get(od);
				if (groupItem != null && groupItem.checked) {
					return true;
				}
			}
		}
		return false;
	}

	private void removeGroupId(long gid) {
		if (selectedGroupIds != null) {
			// The long parameter is boxed, so this is remove(Object) and deletes the gid by value,
			// not the entry at that index.
			selectedGroupIds.remove(gid);
		}
	}

	private void removeGroupIndexes(UserSimpleProfile u) {
		// Drops every group the user belongs to from the chosen gids, whether the index holds one
		// Long or a list.
		Object od = groupIdsByUid.get(u.uid);
		if (od != null) {
			if (od instanceof Long) {
				removeGroupId((Long) od);
			} else {
				List<Long> gids = (ArrayList<Long>) od;
				for (long gid : gids) {
					removeGroupId(gid);
				}
			}
		}
	}

	/**
	 * Add user to selected users
	 */
	final void addSelectedUser(UserSimpleProfile u) {
		// Both lists are de-duplicated by uid. Adding uid 7 twice leaves one profile and one uid.
		selectedUsers = selectedUsers != null ? selectedUsers : new ArrayList<UserSimpleProfile>();
		boolean exists = false;
		for (UserSimpleProfile u1 : selectedUsers) {
			if (u1.uid == u.uid) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			selectedUsers.add(u);
		}
		selectedUids = selectedUids != null ? selectedUids : new ArrayList<Long>();
		if (!selectedUids.contains(u.uid)) {
			selectedUids.add(u.uid);
		}
	}

	void addGroupId(long gid) {
		// A gid already present is not added a second time.
		selectedGroupIds = selectedGroupIds != null ? selectedGroupIds : new ArrayList<Long>();
		if (!selectedGroupIds.contains(gid)) {
			selectedGroupIds.add(gid);
		}
	}

	final void addAvatarView(UserSimpleProfile u) {
		// Does nothing if the user already has an avatar. The count is taken before the new view
		// is stored: with 2 views the label shows (3).
		if (selectedViews.get(u.uid) == null) {
			int selectedAvatarSize = getResources().getDimensionPixelSize(R.dimen.icon_size_small);
			int selectedAvatarGap = getResources().getDimensionPixelSize(R.dimen.padding_l7);
			LayoutParams params = new LayoutParams(selectedAvatarSize, selectedAvatarSize);
			// 添加头像view
			int newSize = selectedViews.size() + 1;
			confirmButton.setText("确定" + "(" + newSize + ")");
			confirmButton.setEnabled(true);
			RoundedImageView uavatarView = new RoundedImageView(getActivity());
			uavatarView.setCornerRadiusDimen(R.dimen.image_round_corner);
			uavatarView.setLayoutParams(params);
			uavatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			uavatarView.setPadding(selectedAvatarGap, selectedAvatarGap, selectedAvatarGap,
					selectedAvatarGap);
			ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(u.avatarURL), uavatarView,
					ImageOptions.getFadeOptions());
			// The id and tag send taps on this avatar to the img_uavatar branch of onClick.
			uavatarView.setId(R.id.img_uavatar);
			uavatarView.setOnClickListener(this);
			uavatarView.setTag(u);
			selectedAvatarLayout.addView(uavatarView);
			selectedViews.put(u.uid, uavatarView);
		}
	}

	final void removeAvatarView(UserSimpleProfile u) {
		View uView = selectedViews.get(u.uid);
		// When the last avatar goes, the bare label comes back and confirm is disabled. Otherwise
		// the label shows the remaining count.
		if (uView != null) {
			selectedAvatarLayout.removeView(uView);
			selectedViews.remove(u.uid);
			if (selectedViews.size() == 0) {
				confirmButton.setText("确定");
				confirmButton.setEnabled(false);
			} else {
				confirmButton.setText("确定" + "(" + selectedViews.size() + ")");
				confirmButton.setEnabled(true);
			}
		}
	}

	/**
	 * Clear radios checked
	 */
	final void clearRadioChecks() {
		// Each radio is null-checked because the radios exist only when showVisibleType is true.
		if (privateRadio != null) {
			privateRadio.setChecked(false);
		}
		if (publicRadio != null) {
			publicRadio.setChecked(false);
		}
		if (withTaRadio != null) {
			withTaRadio.setChecked(false);
		}
	}
}
