/*
 * Shows the signed-in user's blacklist in a pull-to-refresh list and lets the user remove entries.
 * Every request goes through the API client with this fragment as listener, so responses come back
 * to onRequestFinished or onRequestError, which branch on request type: 11011 fills the list and
 * 11013 drops a row by the uid stored on the request. The list view, progress bar and adapter are
 * created lazily from contentView, so contentView must be inflated before getListView or
 * getProgressBar is first called. If loading the list fails, either branch leaves the screen
 * through onBackPressed.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.BlackListAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.Iterator;

public class BlacklistFragment extends XListFragment
                            implements BlackListAdapter.OnDeleteListener, RequestManager.RequestListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only once, so a re-created view keeps the same list and adapter. The list has to
		// exist in contentView before getListView looks it up.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.header_listview_layout, container, false);
			getListView().setAdapter(getAdapter());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getString(R.string.title_black));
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
			listView = (ListView)contentView.findViewById(R.id.list_view);
			((XListView) listView).setPullLoadEnable(false);
			((XListView) listView).setPullRefreshEnable(true);
			((XListView) listView).setXListViewListener(this);
			// Tapping a row is handled by ProfileItemClickListener, which is bound to this
			// fragment.
			listView.setOnItemClickListener(new ProfileItemClickListener(this));
			listView.setFocusable(false);
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			adapter = new BlackListAdapter(getActivity());
			((BlackListAdapter)adapter).setDeleteListener(this);
		}
		return adapter;
	}
	
	@Override
	protected void stopLoading() {
		super.stopLoading();
		// Requests the first page at offset 0. The 11011 response then clears the adapter and
		// refills it.
		getProgressBar().setVisibility(View.VISIBLE);
		Session session = SessionManager.getInstance().getSession();
		getApiClient().execute(
				ApiRequests.getBlacklist(session.sessionId, session.uid, 0, getPageSize()),
				this);
		
	}
	
	@Override
	protected int getPageSize() {
		// A response with exactly this many entries turns load-more on. A shorter response means
		// the end of the blacklist was reached.
		return 100;
	}

	/**
	 * Only sends the removal request. The row leaves the list when the 11013 response arrives, not
	 * here.
	 */
	@Override
	public void onDelete(View view, int position, UserSimpleProfile user) {
		Session session = SessionManager.getInstance().getSession();
		getApiClient().execute(
				ApiRequests.delUserFromBlacklist(session.sessionId, session.uid, user.uid),
				this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = SessionManager.getInstance().getSession();
		// Only request code 1 with RESULT_OK and a true is_change extra reloads the first page.
		// Any other result is ignored.
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					if (data.getBooleanExtra("is_change", false)) {
						getProgressBar().setVisibility(View.VISIBLE);
	                    getApiClient().execute(
	                    		ApiRequests.getBlacklist(session.sessionId, session.uid, 0, getPageSize()),
	                    		this);
					}
				}
				break;
		}
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		StateCode stateCode = resultData.getParcelable(ResponseKeys.retCode);
		
		// When isSystemError() returns false, the response goes to handleServiceError and
		// processing stops. Only the true case reaches the data handling below.
		if (!stateCode.isSystemError()) {
			getProgressBar().setVisibility(View.GONE);
			stopXListLoading();
			handleServiceError(request, resultData);
			
			switch (request.getRequestType()) {
				// 黑名单加载失败时退出页面
				case 11011:
	    			// getActivity() returns null once the fragment is detached, so a late response
	    			// must not call onBackPressed without this check.
	    			if (getActivity() != null) {
	    				getActivity().onBackPressed();
	    			}
		    		break;
			}
			return;
		}
		
		switch (request.getRequestType()) {
		
		case 11011:
			ArrayList<UserSimpleProfile> blacks = resultData.getParcelableArrayList("blacks");
			// Load-more is switched off first and turned back on only for a full page. For
			// example, 100 entries turn it on again, while 37 leave it off.
			setLoading(false);
			((XListView)getListView()).setPullLoadEnable(false);
			int offset = request.getInt("offset");
			// Offset 0 marks a fresh load (the first load, a refresh or a return from the result
			// screen), so old rows are cleared first. Larger offsets append to the rows already
			// shown.
			if (offset <= 0) {
				getAdapter().clearItems();
			}
			
			if (blacks != null) {
				getAdapter().addAllItems(blacks);
				if (blacks.size() == getPageSize()) {
					((XListView)getListView()).setPullLoadEnable(true);
	                setLoading(true);
				}
			}
			getAdapter().notifyDataSetChanged();
			
			getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
			break;
		case 11013:
			// Removes the first row whose uid matches. Using the iterator's remove avoids a
			// ConcurrentModificationException while looping.
			long badassUid = request.getLong("badass_uid");
			Iterator<UserSimpleProfile> itr = ((ArrayList<UserSimpleProfile>)getAdapter().getItems()).iterator();
			while (itr.hasNext()) {
				UserSimpleProfile user = itr.next();
				if (user.uid == badassUid) {
					itr.remove();
					getAdapter().notifyDataSetChanged();
					break;
				}
			}
			
			ToastUtils.show(getActivity(), getString(R.string.tips_already_del_black));
			break;
		}
	}
	
	@Override
	 public void onRequestError(Request request, Bundle resultData, int responseCode, int statusCode) {
		// Transport errors show the message and stop the indicators. A failed list load then goes
		// back, as in the service-error path.
		showRequestError(request, resultData, responseCode, statusCode);
		getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
        
        switch (request.getRequestType()) {
        	// 黑名单加载失败时退出页面
			case 11011:
    			if (getActivity() != null) {
    				getActivity().onBackPressed();
    			}
	    		break;
        }
	}
	
	//下拉加载更多
	@Override
	protected void onRefreshBlocked() {
		// Loads the next page starting at the current item count. For example, with 100 rows
		// loaded the offset is 100.
		Session session = SessionManager.getInstance().getSession();
		getApiClient().execute(
				ApiRequests.getBlacklist(session.sessionId, session.uid, getItemCount(), getPageSize()),
				this);
	}
}
