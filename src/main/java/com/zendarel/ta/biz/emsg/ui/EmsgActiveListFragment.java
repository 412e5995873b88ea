/*
 * Shows the list of active message threads, built from two chained requests: a system-broadcast
 * list (13006), whose reply clears the adapter at offset 0 and adds its rows, then the p2p list
 * (13005), whose rows follow them. A reload starts in stopLoading, which onResumed calls once
 * after an EMSGS_HAS_NEW message has set hasNewEmsg. Long-pressing a row offers deletion (13007),
 * and the row leaves the adapter only when that reply arrives. EMSGS_SEEN_SUCCESS zeroes a row's
 * unread count, and both message types drop the cached list replies. onRefreshBlocked requests the
 * next p2p page.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EmsgActiveAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.provider.MsgDigestFormatter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.emsg.EntityMsgActive;

import java.util.ArrayList;
import java.util.Iterator;

public class EmsgActiveListFragment extends XListFragment implements
		View.OnClickListener, MessageHandler, RequestManager.RequestListener {

	/**
	 * Number of rows in the last system-broadcast reply, which onRefreshBlocked subtracts from the
	 * item count; it keeps its old value when a reply has no list.
	 */
	private int loadedCount = 0;
	/**
	 * Set by EMSGS_HAS_NEW. The reload it asks for waits until onResumed.
	 */
	private boolean hasNewEmsg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both types stay registered until onDestroy removes this handler from every
		// type.
		MessagePump.getInstance().addListener(MessageType.EMSGS_SEEN_SUCCESS,
				this);
		MessagePump.getInstance().addListener(MessageType.EMSGS_HAS_NEW, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup vgRoot, Bundle savedInstanceState) {

		// Inflated only once, so list setup and adapter binding run a single time; getListView
		// must come after this assignment because it looks the list up in contentView.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.fragment_emsg_aclist_layout, null);
			getListView().setAdapter(getAdapter());
		}
		return super.onCreateView(inflater, vgRoot, savedInstanceState);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		setTitle2(getBaseActivity().getString(R.string.title_emsg_act_list));
		leftButton.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

	@Override
	public void onResumed() {
		super.onResumed();

		// Cleared before reloading so a later resume with no new message does not fetch again.
		if (this.hasNewEmsg) {
			this.hasNewEmsg = false;
			stopLoading();
		}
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
		// Configured once: taps go to ActiveItemClickListener, long presses build the context menu
		// here, pull-to-load starts off until a full p2p page arrives, and pull-to-refresh is on.
		// The list_view in the layout must be an XListView or these casts throw.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.list_view);
			listView.setOnItemClickListener(new ActiveItemClickListener(this));

			listView.setOnCreateContextMenuListener(this);
			listView.setFocusable(false);

			((XListView) listView).setPullLoadEnable(false); // 加载更多控件
			((XListView) listView).setPullRefreshEnable(true); // 刷新控件
			((XListView) listView).setXListViewListener(this);
			((XListView) listView).setRefreshTime(DateUtils
					.formatDateTime(System.currentTimeMillis()));
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			adapter = new EmsgActiveAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected void stopLoading() {
		// After the base class work, this shows the spinner and starts a fresh load from offset 0
		// of the system-broadcast list, with 100 matching getPageSize; its reply chains the p2p
		// request.
		super.stopLoading();

		Session ss = SessionManager.getInstance().getSession();

		getProgressBar().setVisibility(View.VISIBLE);
		getApiClient().execute(
				ApiRequests.getSysBcActiveList(ss.sessionId, ss.uid, 0, 0, 100),
				this);
	}

	@Override
	protected int getPageSize() {
		// Used as the p2p page size and as the full-page test that decides whether pull-to-load is
		// enabled.
		return 100;
	}

	public void onClick(View v) {
		v.getId();
		super.onClick(v);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(
				R.menu.listview_emsg_active_item_menu, menu);

		String title = getActivity().getString(R.string.alert_title_menu);
		menu.setHeaderTitle(title);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;

		Session ss = SessionManager.getInstance().getSession();

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = adapterMenuInfo.position;
		// Same header adjustment as ActiveItemClickListener, using the listView field that
		// getListView fills.
		if (position >= listView.getHeaderViewsCount()) {
			position -= listView.getHeaderViewsCount();
		}

		Logger.debug("Item long Click on position: %d", position);

		switch (item.getItemId()) {
		case R.id.item_del_emsg_active: {
			EntityMsgActive emsgActive = (EntityMsgActive) getAdapter().getItem(
					position);
			// Only the request is sent here; the row leaves the adapter when the 13007 reply
			// arrives.
			getApiClient().execute(
					ApiRequests.removeEntity(ss.sessionId, ss.uid, emsgActive.entity.eid),
					this);
			ret = true;
		}
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onRequestFinished(Request request, Bundle responseData) {
		StateCode code = responseData.getParcelable(ResponseKeys.retCode);
		// A reply whose isSystemError() is false is handled as a failure: the error is reported,
		// loading indicators stop, and for anything but a delete the screen is closed with
		// onBackPressed while still attached.
		if (!code.isSystemError()) {
			handleServiceError(request, responseData);
			getProgressBar().setVisibility(View.GONE);
			stopXListLoading();
			switch (request.getRequestType()) {
			case 13007: // delete active
				break;
			default:
				// finish subpage when other requests went wrong
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
				break;
			}
		} else {
			switch (request.getRequestType()) {
			case 13006: { // system broadcast actives
				Session ss = SessionManager.getInstance().getSession();

				int offset = request.getInt("offset");

				ArrayList<EntityMsgActive> sysActives = responseData
						.getParcelableArrayList("sys_bc_emsg_actives");

				// Offset 0 is a fresh load, so old rows are cleared first; no notifyDataSetChanged
				// runs here because the p2p branch does it after adding its own rows.
				if (offset == 0) {
					getAdapter().clearItems();
				}

				if (sysActives != null) {
					this.loadedCount = sysActives.size();

					getAdapter().addAllItems(
							MsgDigestFormatter.formatDigests(getActivity(),
									sysActives));
				}

				// Requesting p2p only after the system list arrives keeps the p2p rows after the
				// system rows.
				getApiClient().execute(
						ApiRequests.getP2pActiveList(ss.sessionId, ss.uid, 0, 0,
								getPageSize()), this);
			}
				break;
			case 13005: { // p2p actives
				((XListView) getListView()).setPullLoadEnable(false);

				// Pull-to-load is switched off and back on only for a full page: 100 rows may mean
				// more exist, while 42 rows means the list ended.
				setLoading(false);
				// p2p actives...
				ArrayList<EntityMsgActive> p2pActives = responseData
						.getParcelableArrayList("p2p_emsg_actives");
				if (p2pActives != null) {

					getAdapter().addAllItems(
							MsgDigestFormatter.formatDigests(getActivity(),
									p2pActives));

					if (p2pActives.size() == getPageSize()) {
						((XListView) getListView()).setPullLoadEnable(true);
						setLoading(true);
					}
				}

				// One refresh covers the rows of both replies before the spinner and pull
				// animation stop.
				getAdapter().notifyDataSetChanged();

				getProgressBar().setVisibility(View.GONE);

				stopXListLoading();
			}
				break;
			case 13007: { // delete active

				long eid = request.getLong("eid");

				ArrayList<EntityMsgActive> actives = (ArrayList<EntityMsgActive>) getAdapter()
						.getItems();
				Iterator<EntityMsgActive> iterator = actives.iterator();
				while (iterator.hasNext()) {
					EntityMsgActive emsgActive = iterator.next();
					// Only the first row with this eid is removed, through the iterator so the
					// loop stays valid.
					if (emsgActive.entity.eid == eid) {
						iterator.remove();

						// A deleted row that still had unread messages is announced with
						// EMSGS_SEEN_SUCCESS and its eid; this fragment is registered for that
						// type as well.
						if (emsgActive.unreadEMsgCount > 0) {
							Bundle emsgArgs = new Bundle();
							emsgArgs.putLong("eid",
									emsgActive.entity.eid);
							MessagePump.getInstance().post(
									MessageType.EMSGS_SEEN_SUCCESS, emsgArgs);
						}

						getAdapter().notifyDataSetChanged();
						break;
					}
				}

				// List replies cached before the delete are out of date, so they are
				// dropped.
				getApiClient().removeCache(13006);
				getApiClient().removeCache(13005);

				ToastUtils.show(getActivity(), R.string.emsg_act_del_success);
			}
				break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle responseData,
			int errorType, int errorCode) {
		// Stopping the spinner and pull animation keeps a failed request from leaving the list in
		// a loading state.
		showRequestError(request, responseData, errorType, errorCode);
		getProgressBar().setVisibility(View.GONE);
		stopXListLoading();
	}

	@Override
	public void handleMessage2(Message2 message, Bundle args) {
		switch (message.type) {
		case EMSGS_SEEN_SUCCESS: {
			long eid = args.getLong("eid");

			ArrayList<EntityMsgActive> actives = (ArrayList<EntityMsgActive>) getAdapter()
					.getItems();

			if (actives != null) {
				// Every row with the eid is zeroed, since the loop does not stop at a match, and
				// the adapter is refreshed for each one.
				for (EntityMsgActive active : actives) {
					if (active.entity.eid == eid) {
						int unreadCount = active.unreadEMsgCount;
						active.unreadEMsgCount = 0;

						// update ui
						getAdapter().notifyDataSetChanged();
					}
				}
			}

			// List replies cached before this change are out of date, so they are dropped.
			getApiClient().removeCache(13006);
			getApiClient().removeCache(13005);
		}
			break;
		case EMSGS_HAS_NEW: {

			// This only marks that a reload is needed; it runs in onResumed.
			this.hasNewEmsg = true;

			getApiClient().removeCache(13006);
			getApiClient().removeCache(13005);

		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshBlocked() {

		Session ss = SessionManager.getInstance().getSession();

		// The fourth argument is the number of p2p rows shown, the item count minus the system
		// rows; 130 items with 30 system rows passes 100.
		getApiClient().execute(
				ApiRequests.getP2pActiveList(ss.sessionId, ss.uid, 0, getItemCount()
						- loadedCount, getPageSize()), this);
	}

}
