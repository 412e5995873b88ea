/*
 * XListView that scales and fades rows as they cross the top or bottom edge and, once scrolling
 * goes idle, snaps so a row boundary lines up with the top. drawChild applies the scale effect to
 * each child before drawing it. The list is its own scroll listener: on idle it calls
 * snapToNearestItem, which measures the offset into the first row and posts a ScrollIfIdleTask
 * with the correcting distance 50 ms later.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.nineoldandroids.view.ViewHelper;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.lib.log.Logger;

/**
 * 处理xListView滚动的监听
 * 
 * 
 */
public class ScaleListView extends XListView implements AbsListView.OnScrollListener {

	/**
	 * Read from dimens at construction and replaceable through setItemSize; itemWidth / 2 is the
	 * horizontal pivot.
	 */
	private int itemWidth;

	/**
	 * Height of the edge band in which rows shrink and fade.
	 */
	private int itemHeight;

	private Context context;

	boolean scrolling;

	public ScaleListView(Context context) {
		super(context);
		initView(context);
	}

	public ScaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ScaleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		this.itemWidth = getResources().getDimensionPixelOffset(
				R.dimen.fruit_width);
		this.itemHeight = getResources().getDimensionPixelOffset(
				R.dimen.fruit_height);
		setClipChildren(false);
		setOnScrollListener(this);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void setItemSize(int width, int height) {
		this.itemWidth = width;
		this.itemHeight = height;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		applyScaleEffect(canvas, child);
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * 初始化滚动动画
	 */
	public void applyScaleEffect(Canvas canvas, View v) {

		// 可视屏幕以外
		if (v.getY() < -itemHeight || v.getY() > getHeight()) {
		}
		// 从屏幕底部移动到在屏幕结束之前
		else if ((v.getY() > getHeight() - itemHeight)
				&& v.getY() < getHeight()) {
			// Bottom band: the factor is the distance to the bottom over itemHeight, e.g. with
			// itemHeight 100 a row 50 px above the bottom gets 0.5 scale and alpha, pivoting on
			// its top centre.
			float sf = Math.abs(getHeight() - v.getY()) / itemHeight;
			ViewHelper.setScaleX(v, sf);
			ViewHelper.setScaleY(v, sf);
			ViewHelper.setAlpha(v, sf);
			ViewHelper.setPivotX(v, itemWidth / 2);
			ViewHelper.setPivotY(v, 0);
		}
		// 从顶边移动到离开屏幕
		else if ((v.getY() > -itemHeight) && (v.getY() < 0)) {
			// Top band: a row at y -30 with itemHeight 100 gets 0.7, pivoting on its bottom
			// centre.
			float sf = Math.abs(v.getY()) / itemHeight;
			ViewHelper.setScaleX(v, 1 - sf);
			ViewHelper.setScaleY(v, 1 - sf);
			ViewHelper.setAlpha(v, 1 - sf);
			ViewHelper.setPivotX(v, itemWidth / 2);
			ViewHelper.setPivotY(v, itemHeight);
		}
		// 在屏幕内可见项
		else {
			// Restores full size and opacity, so a row coming back from an edge band does not stay
			// shrunk.
			ViewHelper.setScaleX(v, 1);
			ViewHelper.setScaleY(v, 1);
			ViewHelper.setAlpha(v, 1);
			ViewHelper.setPivotX(v, itemWidth / 2);
		}

	}

	public int getScrollOffset() {
		View c = getChildAt(0); // this is the first visible row
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = getFirstVisiblePosition();
		int top = -c.getTop();
		// Assumes every row is as tall as the first visible one, e.g. position 3, height 100 and
		// top -40 give 340.
		return firstVisiblePosition * c.getHeight() + top;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Set on every state change; snapToNearestItem clears it.
		scrolling = true;
		if (scrollState == SCROLL_STATE_IDLE) {

			snapToNearestItem();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void snapToNearestItem() {
		scrolling = false;
		if (getChildCount() == 0) {
			return;
		}

		int itemHeight = getChildAt(0).getHeight();
		int scrollPos = 0;
		if (itemHeight > 0) {
			// E.g. offset 340 with height 100 leaves 40; that is at most half a row, so scrollDiff
			// is -40 (back up), while 70 would give +30.
			scrollPos = getScrollOffset() % itemHeight;
		}
		int scrollDiff = scrollPos;
		if (scrollPos != 0) {
			if (scrollPos <= itemHeight / 2) {
				scrollDiff = -scrollPos;
			} else {
				scrollDiff = itemHeight - scrollPos;
			}
		}
		Logger.debug(
				"scrollState stop, scrollY %s, scrollHeight %s, offset %d",
				getScrollY(), getScrollOffset(), scrollDiff);
		// Runs after 50 ms with the list and the distance.
		postDelayed(new ScrollIfIdleTask(this, this, scrollDiff), 50);
	}
}
