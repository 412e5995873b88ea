/*
 * Shows the friend list under three header rows (new friends, friend groups, interested friends),
 * with an alphabet side bar, search and invite buttons, and a long-press menu to rename or delete
 * a friend. Friend data comes from the shared FriendProvider, which this fragment observes; its
 * success callbacks copy the provider's list into the adapter. Rename and delete requests go
 * through the API client with this fragment as listener, and for those request types
 * onRequestFinished updates the provider and adapter locally. Message-pump events refresh the
 * new-friend badge, or request a fresh count after contacts are uploaded.
 */
package com.zendarel.ta.biz.entity.relation;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.FriendListAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.account2.FriendGroupListFragment;
import com.zendarel.ta.biz.account2.InviteFriendFragment;
import com.zendarel.ta.biz.account2.NewFriendFragment;
import com.zendarel.ta.biz.account2.RecommendUserFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.search.UserSearchFragment;
import com.zendarel.ta.biz.provider.ContactUploader;
import com.zendarel.ta.biz.provider.ProviderResults;
import com.zendarel.ta.biz.provider.friend.FriendProvider;
import com.zendarel.ta.biz.provider.ObservableProvider.ProviderObserver;
import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.alphabet.SideBar;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.Friend;

import java.util.ArrayList;
import java.util.Iterator;

public class FriendWorldFragment extends XListFragment implements
		View.OnClickListener, ProviderObserver, MessageHandler,
		RequestManager.RequestListener {

	/**
	 * The three header rows are inflated in initHeaderViews and use this fragment as their click
	 * listener.
	 */
	protected RelativeLayout groupLayout;
	protected RelativeLayout interestedFriendLayout;
	protected RelativeLayout newFriendLayout;
	protected SideBar sideBar;
	/**
	 * Set once in onCreateView; onResume, stopLoading and onDestroy use it without a null check,
	 * so they depend on the view having been created first.
	 */
	protected FriendProvider friendDataManager;
	/**
	 * Adapter index of the row last chosen from the context menu; the memo-name success handler
	 * writes to this index.
	 */
	private int selectedPosition;
	/**
	 * Badge on the new-friend header row that shows the pending count.
	 */
	private TextView newFriendCountView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both listeners are removed in onDestroy through removeListenerFromAllTypes.
		MessagePump.getInstance().addListener(Message2.MessageType.USER_HAS_NEW_FRIEND, this);
		MessagePump.getInstance().addListener(Message2.MessageType.CONTACTS_UPLOAD_SUCCESS,
				this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The content view is kept across view re-creation, so the header views and the provider
		// observer are set up only on the first call.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.fragment_friend_world_layout, null);
			initHeaderViews(inflater);
			friendDataManager = FriendProvider.getInstance();
			friendDataManager.addObserver(this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		friendDataManager.removeObserver(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getActivity().getString(R.string.tabbar_friend));
		setLeftIcon(R.drawable.ic_search_white_selector, this);
		setRightIcon(R.drawable.ic_add_white_selector, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The friend list is reloaded on every resume, and the results arrive through onSuccess.
		friendDataManager.loadFriends();
		// The badge shows the exact count below 100 and "99+" from 100 up. For example, 42 shows
		// "42" and 150 shows "99+"; a count of 0 hides the badge.
		if (friendDataManager.getNewFriendCount() > 0) {
			newFriendCountView.setVisibility(View.VISIBLE);
			if (friendDataManager.getNewFriendCount() < 100) {
				newFriendCountView.setText(String.valueOf(friendDataManager
						.getNewFriendCount()));
			} else {
				newFriendCountView.setText("99+");
			}
		} else {
			newFriendCountView.setVisibility(View.GONE);
		}
		getAdapter().notifyDataSetChanged();
		// This may show the one-time prompt about uploading contacts.
		resetState();
	}

	@Override
	protected ProgressBar getProgressBar() {
		// The progress bar is looked up lazily in the content view and cached in the inherited
		// field.
		if (progressBar == null) {
			progressBar = (ProgressBar) contentView
					.findViewById(R.id.center_progressbar);
		}
		return progressBar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			Bundle bundle = new Bundle();
			// The search screen is opened with search_scope 2.
			bundle.putInt("search_scope", 2);
			ActivityLauncher.open(getActivity(),
					UserSearchFragment.class.getName(), bundle);
			break;
		case R.id.btn_right:
			ActivityLauncher.open(getActivity(),
					InviteFriendFragment.class.getName(), null);
			break;
		case R.id.rl_interested_friend:
			ActivityLauncher.open(getActivity(),
					RecommendUserFragment.class.getName(), null);
			break;
		case R.id.rl_friend_group:
			ActivityLauncher.open(getActivity(),
					FriendGroupListFragment.class.getName(), null);
			break;
		case R.id.rl_new_friend:
			// Opening the new-friends screen clears the pending count and hides the badge first,
			// so the badge stays hidden when the user returns, unless the count has risen again.
			if (friendDataManager.getNewFriendCount() > 0) {
				friendDataManager.clearNewFriendCount();
				newFriendCountView.setVisibility(View.GONE);
			}
			ActivityLauncher.open(getActivity(),
					NewFriendFragment.class.getName(), null);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	// Asks once whether the contacts should be uploaded
	private void resetState() {
		// The flag is set before the dialog is shown, so the prompt is never offered again,
		// whichever button is pressed and even if the dialog is dismissed without a choice.
		if (!ContactUploader.hasUploadedContacts()
				&& !ContactUploader.hasAlertedUpload()) {
			ContactUploader.setAlertedUpload(true);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity());
			alertDialog.setTitle("");
			alertDialog
					.setMessage(getString(R.string.dialog_message_upload_contacts));
			alertDialog.setPositiveButton(
					getString(R.string.dialog_button_yes),
					new UploadContactsYesListener(this));
			alertDialog.setNegativeButton(getString(R.string.dialog_button_no),
					new UploadContactsNoListener(this));
			alertDialog.create().show();
		}
	}
	
	protected void initHeaderViews(LayoutInflater inflater) {
		// The headers are inflated without a parent because they are added to the list as header
		// views below.
		newFriendLayout = (RelativeLayout) inflater.inflate(R.layout.listview_new_friend_item_layout, null);
		groupLayout = (RelativeLayout) inflater.inflate(R.layout.listview_friend_world_group_item_layout, null);
		interestedFriendLayout = (RelativeLayout) inflater.inflate(R.layout.listview_interested_friend_layout, null);
		newFriendLayout.setOnClickListener(this);
		groupLayout.setOnClickListener(this);
		interestedFriendLayout.setOnClickListener(this);
		newFriendCountView = (TextView) newFriendLayout.findViewById(R.id.tv_count);

		// This uses contentView, so the method must run after the content view has been inflated,
		// as onCreateView does.
		sideBar = (SideBar) contentView.findViewById(R.id.sb_sidebar);
		sideBar.setOnLetterChangeListener(new SideBarLetterListener(this));

		// Headers are added before setAdapter, which older Android ListView versions require;
		// their order here is the order shown on screen.
		getListView().setHeaderDividersEnabled(false);
		getListView().addHeaderView(newFriendLayout);
		getListView().addHeaderView(groupLayout);
		getListView().addHeaderView(interestedFriendLayout);
		getListView().setAdapter(getAdapter());
	}

	@Override
	protected ListView getListView() {
		// The list view is created lazily; the item-click, divider and context-menu setup runs
		// only on this first lookup.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.lv_friends);
			listView.setOnItemClickListener(new FriendItemClickListener(this));
			listView.setDividerHeight(1);
			Drawable divider = this.getResources().getDrawable(R.drawable.line_h);
			// The divider's bounds are set to its own minimum size before it is given to the list.
			divider.setBounds(0, 0, divider.getMinimumWidth(), divider.getMinimumHeight());
			listView.setDivider(divider);
			// Registering the fragment lets long presses build the menu in onCreateContextMenu.
			listView.setOnCreateContextMenuListener(this);
			listView.setFocusable(false);
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		// The adapter is created lazily as a FriendListAdapter; later code casts it back to that
		// type.
		if (adapter == null) {
			adapter = new FriendListAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected void stopLoading() {
		super.stopLoading();
		// After the base class stops loading, the friend list is reloaded from the provider.
		friendDataManager.loadFriends();
	}

	@Override
	public void onSuccess(ProviderResults.Result result) {
		if (result != null) {
			// For these provider request ids the adapter's items are replaced with the provider's
			// current friends, and the spinner is hidden; results for other ids are ignored.
			switch (result.requestId) {
			case 11015:
			case 11018:
			case 11019:
			case 11022:
				getProgressBar().setVisibility(View.GONE);
				getAdapter().replaceItems(friendDataManager.getFriends());
				getAdapter().notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onUpdate(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {
			case 11015:
				// Only request 11015 shows the spinner while it is in progress, and its error
				// hides it again.
				getProgressBar().setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onError(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {
			case 11015:
				getProgressBar().setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		if (!((StateCode) resultData.getParcelable(ResponseKeys.retCode)).isSystemError()) {
			handleServiceError(request, resultData);
		} else {
			SessionManager.getInstance().getSession();
			switch (request.getRequestType()) {
			case 11018:
				// The new name is stored at selectedPosition, the index recorded by the most
				// recent onContextItemSelected, not at a position taken from the request.
				String memoName = request.getString("friend_memo_name");
				friendDataManager.setFriendMemoNameAt(selectedPosition,
						memoName);
				getAdapter().notifyDataSetChanged();
				break;
			case 11019:
				final long peerUid = request.getLong("friend_uid");
				// The friend's uid is read back from the request, so the row that gets removed is
				// the one actually deleted.
				removeFriendLocally(peerUid);
				ToastUtils.show(getActivity(),
						R.string.tips_del_friend_success);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle request2,
			int errorCode, int errorSubCode) {
		showRequestError(request, request2, errorCode, errorSubCode);
	}

	private void removeFriendLocally(long friendUid) {
		// The adapter's list is edited in place, and only the first row whose uid matches is
		// removed before the loop stops. A uid not in the list changes no row, but the provider
		// removal below still runs.
		ArrayList<Friend> clientFriends = (ArrayList<Friend>) getAdapter().getItems();
		if (clientFriends != null) {
			for (Iterator<Friend> iter = clientFriends.iterator(); iter
					.hasNext();) {
				Friend serverFriend = iter.next();
				Friend clientFriend = serverFriend;
				if (clientFriend.uid == friendUid) {
					iter.remove();
					getAdapter().notifyDataSetChanged();
					break;
				}
			}
		}
		friendDataManager.removeFriend(friendUid);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(
				R.menu.listview_friend_world_item_menu, menu);
		menu.setHeaderTitle(getActivity().getString(R.string.alert_title_menu));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final Session session = SessionManager.getInstance().getSession();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu info position counts the header rows, so they are subtracted. With three
		// headers, list position 4 becomes adapter index 1.
		int position = info.position;
		if (position >= listView.getHeaderViewsCount()) {
			position -= listView.getHeaderViewsCount();
		}
		// The index is recorded here so the memo-name result handler can later find the same row.
		selectedPosition = position;
		final long friendUid = ((FriendListAdapter) getAdapter()).getFriend(
				position).uid;
		Logger.debug("Item long Click on position: %d", position);
		switch (item.getItemId()) {
		case R.id.item_remarks:
			EditBoxDialog autoEditBox = getBaseActivity().getBottomDialog();
			autoEditBox.setHeaderText(getString(R.string.set_remark_name_title));
			// The remark field accepts at most 15 characters.
			autoEditBox.setMaxLength(15);
			Friend friend = ((FriendListAdapter) getAdapter())
					.getFriend(selectedPosition);
			// The field is prefilled with the existing memo name, or with the friend's name when
			// the memo is null or empty.
			if (friend.memoName != null && !friend.memoName.equals("")) {
				autoEditBox.setInputText(friend.memoName);
			} else {
				autoEditBox.setInputText(friend.name);
			}
			// Confirming the dialog sends the update request; the name is written locally only
			// after the server replies.
			autoEditBox
					.setRightClickListener(new RemarkConfirmClickListener(
							FriendWorldFragment.this, autoEditBox, session,
							friendUid));
			autoEditBox.showWithMode(EditBoxDialog.ButtonMode.TWO_BUTTON);
			return true;
		case R.id.item_del_friend:
			MessageBoxDialog messageBoxDialog = getBaseActivity()
					.getMenuDialog();
			messageBoxDialog.setHeaderText(getBaseActivity().getString(
					R.string.del_friend_confirm_title));
			messageBoxDialog.setMessage(getBaseActivity().getString(
					R.string.del_friend_confirm_msg));
			// Confirming the dialog sends the delete request; the row is removed only after the
			// reply arrives.
			messageBoxDialog
					.setRightClickListener(new DeleteFriendClickListener(
							FriendWorldFragment.this, session, friendUid));
			messageBoxDialog
					.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
			return true;
		}
		// Menu items other than the two handled here fall through to the base class.
		return super.onContextItemSelected(item);
	}

	@Override
	public void handleMessage2(Message2 message, Bundle data) {
		Session session = SessionManager.getInstance().getSession();
		switch (message.type) {
		case USER_HAS_NEW_FRIEND:
			// The badge is updated only when the message carries data; it uses the provider's
			// count, not the message's contents.
			if (data != null) {
				if (friendDataManager.getNewFriendCount() > 0) {
					newFriendCountView.setVisibility(View.VISIBLE);
					if (friendDataManager.getNewFriendCount() < 100) {
						newFriendCountView.setText(String
								.valueOf(friendDataManager.getNewFriendCount()));
					} else {
						newFriendCountView.setText("99+");
					}
				} else {
					newFriendCountView.setVisibility(View.GONE);
				}
			}
			break;
		case CONTACTS_UPLOAD_SUCCESS:
			// The count is requested only while the fragment is resumed; otherwise the next
			// onResume refreshes the badge from the provider.
			if (isResumed()) {
				getApiClient().execute(
						ApiRequests.getNewFriendCount(session.sessionId, session.uid,
								DeviceUtils.getOsName(),
								DeviceUtils.getDeviceHash(getActivity())), this);
			}
			break;
		default:
			break;
		}
	}

}
