/*
 * Abstract base for list screens that keeps a loading flag, the list view, adapter and progress
 * bar. After view creation it puts an image-pausing scroll listener on the list and clears loading
 * when the adapter is empty; the refresh callback clears loading after a delay, and onDestroy
 * drops the cached views so a reused instance inflates again. ScrollPageLoader reads the same flag
 * to ask an OnPageNeededListener for the next page.
 */
package com.zendarel.ta.biz.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.lib.thread.ThreadHelper;

public abstract class XListFragment extends BaseFragment implements XListView.ListRefreshListener {

    /**
     * Shared with the inner ScrollPageLoader, which reads it directly.
     */
    private boolean loading = false;

    protected ListDataAdapter adapter;

    protected ProgressBar progressBar;

    protected LayoutInflater inflater;

    public ListView listView;

    public XListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Does nothing unless contentView was set; the adapter must already be non-null for the
        // count check below.
        attachScrollListener();
        if (getAdapter().getCount() == 0) {
            stopLoading();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onResumed();
    }

    protected void onResumed() {
    }

    protected void onRefreshBlocked() {
    }

    /**
     * Drops the cached views and adapter so they are rebuilt next time.
     */
    private void resetState() {
        loading = false;
        listView = null;
        adapter = null;
        headerNav = null;
        contentView = null;
    }

    protected void stopLoading() {
        setLoading(false);
    }

    protected int getPageSize() {
        return 20;
    }

    protected abstract ListView getListView();

    protected abstract ListDataAdapter getAdapter();

    protected int getItemCount() {
        return getAdapter().getCount();
    }

    protected ProgressBar getProgressBar() {
        return null;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected boolean isLoading() {
        return loading;
    }

    protected void attachScrollListener() {
        if (contentView != null) {
            getListView();
            PauseOnScrollListener onScrollListener = new PauseOnScrollListener(
                    ImageLoader.getInstance(), false, true);
            // Replaces any scroll listener already on the list; images pause only while flinging.
            getListView().setOnScrollListener(onScrollListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                // Tapping the header title scrolls the list to the top; other ids go to
                // BaseFragment, which handles the left button.
                getListView().smoothScrollToPosition(0);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Only the loading flag is cleared, half a second later; stopping the pull indicators is
        // left to stopXListLoading.
        ThreadHelper.postDelayed(500L, new StopLoadingRunnable(this));
    }

    @Override
    public void onLoadMore() {
        // When nothing is loading the load-more indicator stops at once; otherwise
        // onRefreshBlocked runs, which does nothing by default.
        if (!isLoading()) {
            ((XListView) getListView()).stopLoadMore();
        } else {
            onRefreshBlocked();
        }
    }

    protected void stopXListLoading() {
        if (getListView() instanceof XListView) {
            ((XListView) getListView()).stopLoadMore();
            ((XListView) getListView()).stopRefresh();
        }
    }

    @Override
    public void onDestroy() {
        resetState();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public interface OnPageNeededListener {
        /**
         * startIndex is the number of data rows already in the list, not counting header views.
         */
        public void onPageNeeded(int startIndex, int pageSize);
    }

    public class ScrollPageLoader extends PauseOnScrollListener {

        private OnPageNeededListener loadListener;

        public ScrollPageLoader(OnPageNeededListener loadListener,
                AbsListView.OnScrollListener onScrollListener) {
            // The last argument receives every scroll event as well, so callers keep their own
            // listener.
            super(ImageLoader.getInstance(), false, true, onScrollListener);
            this.loadListener = loadListener;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Pages are requested only while loading is true. Example: 2 headers, totalItemCount
            // 22 and last visible position 21 give 20 rows and last row 20 after the increment, so
            // onPageNeeded(20, getPageSize()) is called.
            if (loading) { 
                int headerCount = ((ListView) view).getHeaderViewsCount();
                totalItemCount = totalItemCount - headerCount;
                int lastItem = view.getLastVisiblePosition() - headerCount;
                if (totalItemCount > 0 && ++lastItem == totalItemCount) {
                    if (loading) {
                        loadListener.onPageNeeded(totalItemCount, getPageSize());
                    }
                }
            }
        }
    }
}
