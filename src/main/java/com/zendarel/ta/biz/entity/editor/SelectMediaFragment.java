/*
 * Lets the user browse recommendations for, or search, entities of one of three kinds chosen by
 * tabs, and returns the picked EntitySimpleProfile to the calling activity. tabIndex selects both
 * entityType for the create screen and the type code sent to ApiRequests. The keyword from the
 * search box chooses between a recommendation request when it is empty and a search request when
 * it is not. Every response lands in onRequestFinished, which clears the list for offset 0,
 * appends results and enables pull-to-load only after a full page; onRefreshBlocked then asks for
 * the next page at the current item count. Picking an entity, or creating one through
 * CreateRelEntityFragment, finishes the activity with RESULT_OK.
 */
package com.zendarel.ta.biz.entity.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EntitySearchAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.CreateRelEntityFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.search.EntitySearchProcessor;

import java.util.ArrayList;

/**
 *
 * 搜索并选择音乐、电影或图书
 *
 */
public class SelectMediaFragment extends XListFragment implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, EntitySearchAdapter.OnEntityClickListener,
		RequestManager.RequestListener {
	private ClearEditText searchEdit;
	/**
	 * Last text read from the search box in afterTextChanged. It is null until the first edit,
	 * which TextUtils.isEmpty treats as empty, so the recommendation path runs first.
	 */
	private String keyword;
	private   TextView createTextView;
	/**
	 * Type code for the create screen, kept in step with the tab by selectTab: tab 0 gives 7, tab
	 * 1 gives 8 and tab 2 gives 6, the same codes the requests for each tab send.
	 */
	private int entityType = 7;

	/**
	 * Active tab, 0 to 2. Every request method switches on it, and any other value only hides the
	 * progress bar.
	 */
	private int tabIndex = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are wired only once. selectTab(0) must run after createTextView and searchEdit are
		// found because it writes to both; then loadList fetches the first page for tab 0 with no
		// keyword.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_select_media_layout,
					container, false);
			searchEdit = (ClearEditText) contentView
					.findViewById(R.id.filter_edit);
			contentView.findViewById(R.id.rb_music).setOnClickListener(this);
			contentView.findViewById(R.id.rb_movie).setOnClickListener(this);
			contentView.findViewById(R.id.rb_book).setOnClickListener(this);
			createTextView=(TextView)contentView.findViewById(R.id.tv_create);
			createTextView.setOnClickListener(this);
			contentView.findViewById(R.id.btn_left).setOnClickListener(this);
			searchEdit.addTextChangedListener(this);
			searchEdit.setOnEditorActionListener(this);
			selectTab(0);

			loadList();
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle2(getString(R.string.title_select_media));

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground, so it does not linger over
		// the next screen.
		DeviceUtils.hideSoftInput(getActivity(), searchEdit);
	}

	@Override
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
		}
		return progressBar;
	}

	/**
	 * Sets the search hint, the create label and entityType for a tab. It sends no request and
	 * does not change tabIndex, so callers set tabIndex themselves. An index outside 0 to 2 keeps
	 * the default hint and leaves the old label and entityType.
	 */
	private void selectTab(int index) {
		String title = getString(R.string.hint_search_entity_default);
		
		Session session = SessionManager.getInstance().getSession();
		switch (index) {
		case 0:
			title = getString(R.string.hint_search_music);
			createTextView.setText(getString(R.string.label_create_music_by_admin));
			entityType=7;
			break;
		case 1:
			title = getString(R.string.hint_search_movie);
			createTextView.setText(getString(R.string.label_create_movie_by_admin));
			entityType=8;
			break;
		case 2:
			title = getString(R.string.hint_search_book);
			createTextView.setText(getString(R.string.label_create_book_by_admin));
			entityType=6;

			break;
		default:
			break;
		}

		searchEdit.setHint(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_create:{
			Bundle bundle = new Bundle();
			bundle.putInt("entity_type", entityType);
			// Non-blank search text is passed on as a suggested name; blank text leaves
			// entity_name out. Request code 1 is the one onActivityResult checks.
			if (!FileUtils.isBlank(searchEdit.getText()
					.toString()))
				bundle.putString("entity_name", searchEdit.getText()
						.toString());
			ActivityLauncher.openForResult(
					this, CreateRelEntityFragment.class.getName(), bundle,1);
		}
			break;
		case R.id.rb_music:
			if (tabIndex != 0) {
				// tabIndex is set before setText(""), because that call fires afterTextChanged,
				// which may call loadList, and loadList reads tabIndex. Re-tapping the active tab
				// does nothing.
				tabIndex = 0;
				searchEdit.setText("");
				selectTab(tabIndex);
				getAdapter().clearItems();
				getAdapter().notifyDataSetChanged();
				loadList();
			}
			break;
		case R.id.rb_movie:
			if (tabIndex != 1) {
				tabIndex = 1;
				searchEdit.setText("");
				selectTab(tabIndex);
				getAdapter().clearItems();
				getAdapter().notifyDataSetChanged();
				loadList();
			}
			break;
		case R.id.rb_book:
			if (tabIndex != 2) {
				tabIndex = 2;
				searchEdit.setText("");
				selectTab(tabIndex);
				getAdapter().clearItems();
				getAdapter().notifyDataSetChanged();
				loadList();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected ListView getListView() {
		// The XListView pull features start switched off; onRequestFinished turns pull-load on
		// only after a full page.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.list_view);
			((XListView) listView).setPullLoadEnable(false);
			((XListView) listView).setPullRefreshEnable(false);
			((XListView) listView).setXListViewListener(this);

			listView.setOnItemClickListener(this);
		}

		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		// Creating the adapter also attaches it to the list view, so the first call builds the
		// list as well. Entity taps arrive through onItemClick2.
		if (adapter == null) {
			adapter = new EntitySearchAdapter(getActivity());
			((EntitySearchAdapter) adapter).setClickListener(this);
			getListView().setAdapter(adapter);
		}

		return adapter;
	}

	/**
	 * Row taps are ignored here, because selection goes through the adapter's onItemClick2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit re-reads the box. Blank text clears the list and calls loadList, which shows
		// recommendations when the keyword is empty; other text runs a fresh search in resetState.
		keyword = searchEdit.getText().toString();

		if (FileUtils.isBlank(keyword)) {
			getAdapter().clearItems();
			getAdapter().notifyDataSetChanged();
			loadList();
		} else {
			resetState();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Returning false lets the default editor-action handling run after the keyboard toggle.
		return false;
	}

	/**
	 * Starts page one of a keyword search for the current tab. Old rows are not cleared here; they
	 * are dropped when the response comes back with offset 0.
	 */
	private void resetState() {
		if (TextUtils.isEmpty(keyword)) {
			ToastUtils.show(getActivity(),
					getString(R.string.empty_search_keyword));
		} else {
			getProgressBar().setVisibility(View.VISIBLE);
			Session session = SessionManager.getInstance().getSession();
			switch (tabIndex) {
			case 0:
				getApiClient().execute(
						ApiRequests.searchEntities(session.sessionId, session.uid,
								2, keyword, null, new int[] {7}, 0, getPageSize()),
						this);
				break;
				case 1:
					getApiClient().execute(
							ApiRequests.searchEntities(session.sessionId, session.uid,
									2, keyword, null, new int[] {8}, 0, getPageSize()),
							this);
				break;
				case 2:
					getApiClient().execute(
							ApiRequests.searchEntities(session.sessionId, session.uid,
									2, keyword, null, new int[] {6}, 0, getPageSize()),
							this);
				break;
			default:
				getProgressBar().setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Loads page one for the current tab: recommendations when keyword is null or empty, otherwise
	 * a search. Both pass offset 0, so the response replaces the list.
	 */
	private void loadList() {
		Session session = SessionManager.getInstance().getSession();
		getProgressBar().setVisibility(View.VISIBLE);
		switch (tabIndex) {
		case 0:
			if (TextUtils.isEmpty(keyword)) {
				getApiClient().execute(
						ApiRequests.getRecomEntities(session.sessionId, session.uid,
								7, null, 0, getPageSize()),
						this);

			} else {
				getApiClient().execute(
						ApiRequests.searchEntities(session.sessionId, session.uid,
								2, keyword, null, new int[] {7}, 0, getPageSize()),
						this);
			}
			break;
			case 1:
				if (TextUtils.isEmpty(keyword)) {
					getApiClient().execute(
							ApiRequests.getRecomEntities(session.sessionId, session.uid,
									8, null, 0, getPageSize()),
							this);

				} else {
					getApiClient().execute(
							ApiRequests.searchEntities(session.sessionId, session.uid,
									2, keyword, null, new int[] {8}, 0, getPageSize()),
							this);
				}
				break;
				case 2:
					if (TextUtils.isEmpty(keyword)) {
						getApiClient().execute(
								ApiRequests.getRecomEntities(session.sessionId, session.uid,
										6, null, 0, getPageSize()),
								this);

					} else {
						getApiClient().execute(
								ApiRequests.searchEntities(session.sessionId, session.uid,
										2, keyword, null, new int[] {6}, 0, getPageSize()),
								this);
					}
					break;
			default:
				getProgressBar().setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onRefreshBlocked() {
		Session session = SessionManager.getInstance().getSession();
		switch (tabIndex) {
			case 0:
			if (TextUtils.isEmpty(keyword)) {
				getApiClient().execute(
						ApiRequests.getRecomEntities(session.sessionId, session.uid,
								7, null, getItemCount(), getPageSize()),
						this);

			} else {
				getApiClient().execute(
						ApiRequests.searchEntities(session.sessionId, session.uid,
								2, keyword, null, new int[] {7}, getItemCount(), getPageSize()),
						this);
			}
				break;
			case 1:

				if (TextUtils.isEmpty(keyword)) {
					getApiClient().execute(
							ApiRequests.getRecomEntities(session.sessionId, session.uid,
									8, null, getItemCount(), getPageSize()),
							this);

				} else {
					getApiClient().execute(
							ApiRequests.searchEntities(session.sessionId, session.uid,
									2, keyword, null, new int[] {8}, getItemCount(), getPageSize()),
							this);
				}
				break;
				case 2:
					if (TextUtils.isEmpty(keyword)) {
						getApiClient().execute(
								ApiRequests.getRecomEntities(session.sessionId, session.uid,
										6, null, getItemCount(), getPageSize()),
								this);

					} else {
						getApiClient().execute(
								ApiRequests.searchEntities(session.sessionId, session.uid,
										2, keyword, null, new int[] {6}, getItemCount(), getPageSize()),
								this);
					}
					break;
			default:
				getProgressBar().setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		getProgressBar().setVisibility(View.GONE);
		StateCode stateCode = (StateCode) resultData
				.getParcelable(ResponseKeys.retCode);
		// The payload is read only when isSystemError() returns true. The offset is read back from
		// the request to tell a first page from a later one.
		if (stateCode.isSystemError()) {
			int offset = request.getInt("offset");
			switch (request.getRequestType()) {
				// entity search
				case 18001:
					ArrayList<EntitySimpleProfile> entityList = resultData
							.getParcelableArrayList(EntitySearchProcessor.entitiesKey);
					// Loading and pull-load are reset to off first, then turned on only for a full
					// page. If getPageSize() is 20, 20 results allow another page, while 7 mark
					// the end.
					setLoading(false);
					((XListView) getListView()).setPullLoadEnable(false);
					// An offset of 0 or less means a new query, so old rows are dropped before
					// adding; later pages append.
					if (offset <= 0)
						getAdapter().clearItems();

					if (entityList != null) {
						getAdapter().addAllItems(entityList);
						if ((entityList.size() == getPageSize())) {
							((XListView) getListView()).setPullLoadEnable(true);
							setLoading(true);
						}
					}
					getAdapter().notifyDataSetChanged();
					getProgressBar().setVisibility(View.GONE);
					// Ends the pull indicator once the page is shown.
					stopXListLoading();
					break;
				// recommended entities
				case 22005:
					// Same paging logic as the search case, but the list is read under the
					// recommendation key.
					ArrayList<EntitySimpleProfile> rentityList = resultData
							.getParcelableArrayList("recommend_entities");
					setLoading(false);
					((XListView) getListView()).setPullLoadEnable(false);
					if (offset <= 0)
						getAdapter().clearItems();

					if (rentityList != null) {
						getAdapter().addAllItems(rentityList);
						if ((rentityList.size() == getPageSize())) {
							((XListView) getListView()).setPullLoadEnable(true);
							setLoading(true);
						}
					}
					getAdapter().notifyDataSetChanged();
					getProgressBar().setVisibility(View.GONE);
					stopXListLoading();
					break;

				default:
					break;
			}

		} else {
			// The failure path also hides progress and stops the pull indicator, so the list does
			// not stay in a loading state.
			handleServiceError(request, resultData);
			getProgressBar().setVisibility(View.GONE);
			stopXListLoading();
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
							   int errorCode, int responseCode) {
		showRequestError(request, resultData, errorCode, responseCode);
		getProgressBar().setVisibility(View.GONE);
	}

	@Override
	public void onItemClick2(View view, EntitySimpleProfile entity) {
		Intent intent = new Intent();
		// The cast picks the Parcelable overload of putExtra, and the caller reads the entity
		// under "entity_simple_profile".
		intent.putExtra("entity_simple_profile", (Parcelable) entity);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void onEmptyClick(View view) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the create screen opened from tv_create. Its successful result intent
		// is forwarded unchanged to this activity's caller.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
			break;

		default:
			break;
		}
	}
}
