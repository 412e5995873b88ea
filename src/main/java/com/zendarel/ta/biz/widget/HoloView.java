/*
 * Draws an optional bitmap and cuts a transparent circle into it. The circle's center sits offsetX
 * to the side of the view's center and is raised by the dp_10 dimension. onMeasure sets the radius
 * from the measured width. onDraw draws the bitmap and the circle inside an offscreen layer, so
 * the CLEAR mode erases only the bitmap's pixels, not whatever lies behind the view.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.zendarel.ta.R;

public class HoloView extends View {

	private final Paint bitmapPaint;
	private final Paint holePaint;
	private final Context context;
	private Bitmap bitmap;
    private int radius = 10;

	private float offsetX = 0, offsetY = 0;
	private Paint layerPaint;

	public HoloView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.bitmapPaint = new Paint();

		this.context = context;
        holePaint = new Paint();
		holePaint.setAntiAlias(true);
		holePaint.setColor(context.getResources().getColor(R.color.transparent));

		// CLEAR ignores the paint color and zeroes every pixel the circle covers within the
		// current layer.
		holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		layerPaint = new Paint();

        offsetX = 0;
        offsetY = -getResources().getDimensionPixelOffset(R.dimen.dp_10);
	}

	public HoloView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}

	public HoloView(Context context) {
        this(context, null);
	}

    public void setBitmap(Bitmap bitmap) {
		// The previous bitmap is recycled when it is replaced, so a caller must not keep using a
		// bitmap after swapping it out.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
		invalidate();
	}

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;

		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
        float cx = getWidth() / 2 + this.offsetX;
        float cy = getHeight() / 2 + this.offsetY;

		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint,
				Canvas.ALL_SAVE_FLAG);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		}
        canvas.drawCircle(cx, cy, radius, holePaint);
		canvas.restoreToCount(layer);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 圆圈半径：宽度减去 dp_20 后的一半
        radius = (getMeasuredWidth() - getResources().getDimensionPixelOffset(R.dimen.dp_20)) / 2;
	}
}
