/*
 * Search screen built on XListFragment: it inflates its own layout once, keeps it in contentView
 * and lets the base classes wire header and scroll handling around it. Text edits update keyword
 * and either empty the adapter on blank input or call the onKeywordCleared hook, while the close
 * icon goes back. The list is an XListView with pull refresh and load more turned off, and
 * subclasses supply the adapter.
 */
package com.zendarel.ta.biz.base;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils;

public class SearchFragment extends XListFragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, XListView.ListRefreshListener {

    protected ClearEditText searchEdit;

    protected ImageView clearButton;

    protected String keyword;

    protected boolean backOnClick = false;

    protected int searchScope = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Absent arguments or keys leave back_on_click false and search_scope 0.
        if (getArguments() != null) {
            backOnClick = getArguments().getBoolean("back_on_click");
            searchScope = getArguments().getInt("search_scope");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflation happens once per instance; later calls reuse contentView, which BaseFragment
        // detaches from its old parent, and the delayed keyboard request also runs only on that
        // first inflation.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_top_search_layout, container, false);
            searchEdit = (ClearEditText) contentView.findViewById(R.id.filter_edit);
            clearButton = (ImageView) contentView.findViewById(R.id.img_close);
            clearButton.setOnClickListener(this);
            DeviceUtils.showKeyboardDelayed(searchEdit);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before super: it sets the adapter on the list, and XListFragment.onViewCreated
        // then attaches the scroll listener and reads the adapter count.
        initSearchViews();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.hideSoftInput(getActivity(), searchEdit);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void initSearchViews() {
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        getListView().setAdapter(getAdapter());
    }

    @Override
    protected ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard on any editor action; returning false leaves the action unconsumed
        // so the default handling still runs.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        keyword = searchEdit.getText().toString();
        // Blank text empties the list at once; any non-blank text goes to the onKeywordCleared
        // hook, which does nothing here.
        if(FileUtils.isBlank(searchEdit.getText().toString())) {
            getAdapter().clearItems();
            getAdapter().notifyDataSetChanged();
        } else {
            onKeywordCleared();
        }
    }

    protected void onKeywordCleared() {
    }

    @Override
    protected void onRefreshBlocked() {
    }

    @Override
    protected ListView getListView() {
        // Resolved lazily on first call; the view at list_view must be an XListView, and its
        // refresh listener is this fragment.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(false);
            ((XListView) listView).setXListViewListener(this);
        }
        return listView;
    }


    @Override
    protected ListDataAdapter getAdapter() {
        // A subclass must override this before the view is created, since initSearchViews and
        // XListFragment.onViewCreated both use the adapter.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clicks BaseFragment routes to this fragment also land here; only img_close is handled,
        // other ids are ignored and super is not called.
        switch (v.getId()) {
            case R.id.img_close: {
                getBaseActivity().onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        if (!isLoading()) {
            ((XListView) getListView()).stopLoadMore();
        } else {
            onRefreshBlocked();
        }
    }
}
