/*
 * Lets the user report an item by picking one of five fixed reasons and confirming. onCreate reads
 * the complaint type and ids from the arguments, and onStart fills the option list from the shared
 * static reason list. ReasonClickListener records the chosen code in selectedReason, and the
 * header confirm button calls submitComplaint, which sends a report request. Its reply comes back
 * to onRequestFinished or onRequestError, and a reason must be chosen before any request is sent.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.OptionAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.pojo.CodeLabel;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;

import java.util.ArrayList;

public class ComplaintFragment extends XListFragment implements View.OnClickListener, RequestManager.RequestListener {

	private final static ArrayList<CodeLabel> reasonOptions = new ArrayList<CodeLabel>(0);

	/**
	 * Holds the type read from the arguments; only 1, 2 and 5 lead to a report request, and any
	 * other value ends in the success toast without a request.
	 */
	private int complaintType = -1;

	/**
	 * Reason code of the tapped option, written by ReasonClickListener; -1 means nothing is
	 * chosen, which submitComplaint rejects with a toast.
	 */
	int selectedReason = -1;

	/**
	 * Both ids stay 0 when the type is not 1, 2 or 5, and type 1 reads only eid, so subjectId
	 * stays 0 there.
	 */
	private long targetId = 0L;
	private long subjectId = 0L;

	@Override
	public void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);

		Bundle bundle = getArguments();
		// Requires arguments: if getArguments() returns null, this line throws a
		// NullPointerException.
		complaintType = bundle.getInt("type");
		switch (complaintType) {
		case 1:
			targetId = bundle.getLong("eid");
			break;
		case 2:
			targetId = bundle.getLong("eid");
			subjectId = bundle.getLong("sid");
			break;
		case 5:
			targetId = bundle.getLong("eid");
			subjectId = bundle.getLong("sid");
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and the header button are built only once and then reused each time the
		// fragment's view is recreated.
		if (this.contentView == null) {
			this.contentView = inflater.inflate(R.layout.fragment_complain_layout, null);
			((BaseActivity) getActivity()).setActivityTitle(getActivity().getResources().getString(R.string.title_complain));
			this.rightButton = (Button) this.contentView
					.findViewById(R.id.header_nav).findViewById(R.id.btn_right);
			this.rightButton.setText(R.string.label_confirm);
			this.rightButton.setOnClickListener(this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getString(R.string.title_complain));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refills the adapter with the shared reason list each time onStart runs.
		this.getAdapter().replaceItems(resetState());
		this.getAdapter().notifyDataSetChanged();
	}

	@Override
	protected ListView getListView() {
		if (this.listView == null) {
			this.listView = (ListView) this.contentView.findViewById(R.id.lv_option);
			this.listView.setAdapter(getAdapter());
			this.listView.setOnItemClickListener(new ReasonClickListener(this));
		}
		return this.listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			adapter = new OptionAdapter(this.getActivity());
		}
		return adapter;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_right:
			submitComplaint();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	private void submitComplaint() {
		if (this.selectedReason < 0) {
			ToastUtils.show(MyApplication.getInstance(), R.string.complain_not_choose_reason);
		} else {
			Session session = SessionManager.getInstance().getSession();
			switch (complaintType) {
			case 1:
				// Type 1 sends -1 in place of the subject id; types 2 and 5 both send the subject
				// id read in onCreate, so they build the same request.
				getApiClient().execute(ApiRequests.report(session.sessionId, session.uid, this.selectedReason, this.complaintType, targetId, -1L, -1L, -1L, ""), this);
				break;
			case 2:
				getApiClient().execute(ApiRequests.report(session.sessionId, session.uid, this.selectedReason, this.complaintType, targetId, subjectId, -1L, -1L, ""), this);
				break;
			case 5:
				getApiClient().execute(ApiRequests.report(session.sessionId, session.uid, this.selectedReason, this.complaintType, targetId, subjectId, -1L, -1L, ""), this);
				break;
			default:
				ToastUtils.show(MyApplication.getInstance(), R.string.complain_success);
				break;
			}
		}
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle responseData) {
		// When isSystemError() returns true, the report is shown as sent and the screen closes;
		// any other code goes to the shared service error handling.
		StateCode sc = responseData.getParcelable(ResponseKeys.retCode);
		if (sc.isSystemError()) {
			ToastUtils.show(MyApplication.getInstance(), R.string.complain_success);
			getBaseActivity().onBackPressed(); 
		} else {
			handleServiceError(request, responseData);
		}
	}

	@Override
	public void onRequestError(Request request, Bundle bundle, int retCode, int resultCode) {
		showRequestError(request, bundle, retCode, resultCode);
	}

	/**
	 * Fills the static list on the first call only and returns the same list instance every time,
	 * so all complaint screens share five entries with codes 1 to 5.
	 */
	public static ArrayList<CodeLabel> resetState() {
		if (reasonOptions.size() == 0) {
			reasonOptions.add(new CodeLabel(1, "色情"));
			reasonOptions.add(new CodeLabel(2, "欺诈"));
			reasonOptions.add(new CodeLabel(3, "骚扰"));
			reasonOptions.add(new CodeLabel(4, "侵权"));
			reasonOptions.add(new CodeLabel(5, "其他"));
		}
		return reasonOptions;
	}
}
