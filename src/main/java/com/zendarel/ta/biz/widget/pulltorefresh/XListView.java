package com.zendarel.ta.biz.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for the next
 * page when pulled up or tapped. Both are built in code; their hints follow the pull distance.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    /** Called when the user releases a long enough pull (down: refresh, up or tap: more). */
    public interface ListRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float DRAG_RATE = 1.8f;

    private ListRefreshListener listener;
    private OnScrollListener scrollListener;
    private LinearLayout header;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private LinearLayout footer;
    private TextView footerHint;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean footerAdded;
    private float lastY = -1;
    private int footerPull;
    private final int triggerDistance;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        // The list measures its header freely, so the pulled height is set on an inner layout.
        header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerHint = newHint(context);
        headerTime = newHint(context);
        headerTime.setVisibility(View.GONE);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        footerHint = newHint(context);
        footerHint.setVisibility(View.GONE);
        footer.addView(footerHint);
        footer.setOnClickListener(this);
        super.setOnScrollListener(this);
    }

    private TextView newHint(Context context) {
        TextView text = new TextView(context);
        int pad = triggerDistance / 5;
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        // The footer goes in last so it stays below rows and the caller's own footers.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setXListViewListener(ListRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        loadingMore = false;
        footerHint.setText("加载更多");
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(time == null ? View.GONE : View.VISIBLE);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        if (pullLoadEnabled) {
            footerHint.setText("加载更多");
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        headerContent.getLayoutParams().height = Math.max(0, height);
        headerContent.requestLayout();
        if (!refreshing) {
            headerHint.setText(height > triggerDistance ? "松开刷新" : "下拉刷新");
        }
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(0, pull);
        footer.setPadding(0, 0, 0, footerPull);
        if (!loadingMore) {
            footerHint.setText(footerPull > triggerDistance ? "松开加载更多" : "加载更多");
        }
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText("正在刷新...");
        setHeaderHeight(triggerDistance);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footerHint.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        startLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = (ev.getRawY() - lastY) / DRAG_RATE;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || dy > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) dy);
                    setSelection(0);
                    return true;
                } else if (pullLoadEnabled && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || dy < 0)) {
                    setFooterPull(footerPull - (int) dy);
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && getHeaderHeight() > triggerDistance) {
                    startRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                if (footerPull > triggerDistance) {
                    startLoadMore();
                }
                setFooterPull(0);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
