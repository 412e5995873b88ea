/*
 * Abstract base for grid screens: when a subclass has set contentView before onCreateView, the
 * grid gets a scroll listener that pauses image loading only while flinging, and onGridReady runs
 * as a hook on every onStart.
 */
package com.zendarel.ta.biz.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zendarel.ta.biz.adapter.ListDataAdapter;

public abstract class GridFragment extends BaseFragment {

    private boolean loading = false;

    protected ListDataAdapter adapter;
    
    protected GridView gridView;

    public GridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Needs contentView already assigned by the subclass; otherwise no scroll listener is set.
        attachScrollListener();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subclass must return a non-null adapter by now, since its item count is read here;
        // an empty adapter clears the loading flag.
        if (getAdapter().getCount() == 0) {
            resetLoading();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from the back stack, not only the first.
        onGridReady();
    }
    
    protected void resetLoading() {
        loading = false;
    }

    protected void onGridReady() {
    }

    protected abstract GridView getGridView();

    protected abstract ListDataAdapter getAdapter();

    private void attachScrollListener() {
        if (contentView != null) {
            PauseOnScrollListener onScrollListener = new PauseOnScrollListener(
                    ImageLoader.getInstance(), false, true);
            getGridView().setOnScrollListener(onScrollListener);
        }
    }
}
