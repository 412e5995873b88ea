package com.zendarel.ta.biz.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One dot per page, centred; a filled dot follows the pager while it scrolls. The pager's own
 * OnPageChangeListener is left to the screen: the dot follows the pager's scroll position.
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewTreeObserver.OnScrollChangedListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setViewPager(ViewPager view) {
        pager = view;
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (pager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        pager.setCurrentItem(item);
        invalidate();
    }

    @Override
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 4) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        if (count == 0) {
            return;
        }
        int pageWidth = pager.getWidth() + pager.getPageMargin();
        float position = pageWidth > 0 ? pager.getScrollX() / (float) pageWidth : pager.getCurrentItem();
        position = Math.max(0, Math.min(position, count - 1));
        float step = radius * 3;
        float left = getWidth() / 2f - step * (count - 1) / 2;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, cy, radius, paint);
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(left + step * position, cy, radius, paint);
    }
}
