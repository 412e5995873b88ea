/*
 * A drag-sortable list that scales its children around a center slot as they are drawn and snaps
 * to whole items when scrolling stops. init sizes items from dimension resources times a scale
 * factor. It installs FloatListReorderListener as the drop listener and a FruitDragController as
 * both touch listener and float view manager. drawChild runs scaleChild before each child is
 * drawn. When scrolling goes idle, onScrollStateChanged calls snapToItem, which posts an
 * AutoScrollTask with the correction distance and the position of the centered item.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.treeview.FruitDragController;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ScaleUtils;

public class FloatCursorListView extends DragSortListView implements AbsListView.OnScrollListener {

    /**
     * Contract for reporting a drag from one position to another along with the touch point.
     */
    public static interface OnItemDragListener{
        void onItemDragged(FloatCursorListView parent, int from, int to, Point point);
    }

    /**
     * Contract for reporting the position an item came to rest at.
     */
    public static interface OnItemStopListener{
        void onItemStopped(FloatCursorListView parent, int position);
    }

    /**
     * Created in the constructor before init runs, because init registers it as the drop listener.
     */
    private DragSortListView.DropListener floatListener;

    private Context context;

    /**
     * Pixel sizes already multiplied by the scale factor; scaleChild and its band tests rely on
     * them.
     */
    private int itemWidth, itemHeight;

    // 显示item个数
    private int visibleCount = 3;

    int initialOffset = 1;

    // 中心item偏移量
    private int centerOffset = 1;

    // 是否滑动
    boolean scrolling;

    // touch事件控制器
    DragSortController dragTouchController;

    // 排除边界的缩放性
    boolean disableScale = false;

    OnItemDragListener moveListener;

    OnItemStopListener scrollListener;

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    public FloatCursorListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        floatListener = new FloatListReorderListener(this);
        this.init(context);
    }

    // 初始化尺寸、监听器和拖拽控制器
    private void init(final Context context) {
        this.context = context;

        itemWidth = getResources().getDimensionPixelOffset(R.dimen.fruit_width);
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.fruit_height);

        float scale = ScaleUtils.getScaleFactor(context);

        // The compound assignment truncates the float product back to int, e.g. 100 px times 1.5
        // gives 150.
        itemWidth *= scale;
        itemHeight *= scale;

        // Children are enlarged around a bottom-center pivot, so child clipping is turned off to
        // let them draw past their slots.
        this.setClipChildren(false);
        this.setOnScrollListener(this);
        setDropListener(floatListener);
        setDragScrollEnabled(false);

        FruitDragController controller = new FruitDragController(this, this.context, R.id.ll_fruit);
        controller.setSortEnabled(true);
        controller.setDragInitMode(2);
        controller.setDragHandleId(R.id.ll_fruit);

        dragTouchController = controller;

        // The same controller receives raw touches and supplies the floating drag view, so both
        // paths share its state.
        this.setOnTouchListener(dragTouchController);
        setFloatViewManager(dragTouchController);
    }

    // 绘制子控件前先做缩放
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime ){
        scaleChild(canvas, child);
        return super.drawChild(canvas, child, drawingTime);
    }

    public void scaleChild(final Canvas canvas, final View child){
        // Children more than one item above the top, or more than visibleCount + 1 items down, are
        // skipped; with height 100 and 3 visible, that means y outside -100 to 400.
        if(child.getY() < -itemHeight
                || child.getY() > ((visibleCount + 1) * itemHeight)){
            return;
        }

        int offsetCenterY = (int) child.getY() - itemHeight / 2;

        float offsetShadowX = ((float)(getWidth() - itemWidth)/getHeight())*offsetCenterY*1.2f;

        // 排除边界缩放处理
        if (disableScale == true) {
            return;
        }

        // centerOffset 不大于 0 时，跳过缩放处理
        if (centerOffset <= 0) { return; }

        // Y 在 centerOffset 到 centerOffset + 1 之间的，用进度缩放
        if(child.getY() >= itemHeight * centerOffset
                && child.getY() <= itemHeight * (centerOffset + 1)){
            // In this band the scale grows as the child moves up from the band's bottom: with
            // height 100 and centerOffset 1, y = 200 gives 1.0, y = 150 gives 1.1 and y = 100
            // gives 1.2.
            float maxY = (centerOffset + 1) * itemHeight;
            float y = Math.abs(maxY - child.getY());
            float scale = y / itemHeight * 0.2f;
            Logger.debug("Y %s, scale %s", child.getY(), scale);
            com.nineoldandroids.view.ViewHelper.setScaleX(child, 1f + scale);
            com.nineoldandroids.view.ViewHelper.setScaleY(child, 1f + scale);
            // A bottom-center pivot makes enlarged items grow upward and outward to both sides.
            com.nineoldandroids.view.ViewHelper.setPivotX(child, itemWidth / 2);
            com.nineoldandroids.view.ViewHelper.setPivotY(child, itemHeight);
        }
        // Y 在 centerOffset - 1 到 centerOffset 之间的，用进度缩放
        else if(child.getY() > itemHeight * (centerOffset - 1)
                && child.getY() < itemHeight * centerOffset) {
            // Here distance is measured from the list top, so the scale rises as the child moves
            // down: with height 100 and centerOffset 1, y = 50 gives 1.1.
            float minY = 0;
            float y = Math.abs(child.getY() - minY);
            float scale = y / itemHeight * 0.2f;
            Logger.debug("Y %s, scale %s", child.getY(), scale);
            com.nineoldandroids.view.ViewHelper.setScaleX(child, 1f + scale);
            com.nineoldandroids.view.ViewHelper.setScaleY(child, 1f + scale);
            com.nineoldandroids.view.ViewHelper.setPivotX(child, itemWidth / 2);
            com.nineoldandroids.view.ViewHelper.setPivotY(child, itemHeight);
        }else{
            // Outside both bands the scale is reset to 1, and the pivots are left as they were.
            Logger.debug("Y %s, scale 1", child.getY());
            com.nineoldandroids.view.ViewHelper.setScaleX(child, 1f);
            com.nineoldandroids.view.ViewHelper.setScaleY(child, 1f);
        }
    }

    // 滚动的高度
    public int getScrollOffset(){
        // Estimates total scroll from the first visible child, assuming every row shares its
        // height: first position 3, height 100 and top -40 give 340.
        View c = getChildAt(0);
        if (c == null) { return 0; }

        int itemIndex = getFirstVisiblePosition();
        int top = -c.getTop();

        return (itemIndex * c.getHeight()) + top;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Any change of scroll state marks scrolling, and snapToItem clears the flag once the list
        // goes idle.
        scrolling = true;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            snapToItem();
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    // 自动滚动到中间
    public void snapToItem(){
        scrolling = false;

        // With no children there is nothing to align, and scrolling has already been cleared
        // above.
        if(getChildCount() == 0)
            return;

        View child = getChildAt(0);
        int childHeight = child.getHeight();
        int scrollDelta = 0;

        // Guards the modulo against a zero-height child, which leaves the delta at 0.
        if(childHeight > 0){
            // The remainder is how much of the first row is cut off at the top. An offset of 340
            // with height 100 leaves 40, which is at most half, so it becomes -40 and the list
            // moves back. A remainder of 60 would become +40 and move forward.
            scrollDelta = getScrollOffset() % childHeight;
        }

        // 如果被滑动的距离小于item大小的一半，则返回上一个Item中间，否则滚动到下一个item的中间
        if(scrollDelta != 0)
            if (scrollDelta <= childHeight / 2)     // scrollDelta 小于item的高度一半
                scrollDelta = -scrollDelta;
            else
                scrollDelta = childHeight - scrollDelta;    // 超过item高度一半，距离缩短

        // The item centerOffset rows below the first visible one is posted, together with the
        // delta, to an AutoScrollTask that runs 50 ms later.
        int pos = getFirstVisiblePosition() + centerOffset; // 定位子元素在中间位置

        Logger.debug("scrollState stop, scrollY %s, scrollHeight %s, offset %d", getScrollY(), this.getScrollOffset(), scrollDelta);

        // scroll to center
        postDelayed(new AutoScrollTask(
                this, this, scrollDelta, pos), 50);
    }
}
