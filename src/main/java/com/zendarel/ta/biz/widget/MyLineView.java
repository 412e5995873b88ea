/*
 * Draws a solid horizontal bar filling the view's height, inset from the left and right edges by
 * margins read from XML. `readAttributes` loads the colour and insets once. `onDraw` then fills a
 * rectangle with a cached `Paint` and `Rect`, so nothing is allocated on each draw.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zendarel.ta.R;

public class MyLineView extends View {

	private int marginLeft = 0;
	private int marginRight = 0;
	private int lineColor = Color.BLACK;
	private Paint paint;
	private Rect bounds;

	/**
	 * Without attributes the defaults stay: black, with no insets.
	 */
	public MyLineView(Context context) {
		super(context);
	}

	public MyLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public MyLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	// user defined
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyLineView);
		marginLeft = (int) typedArray.getDimension(1, 0);
		marginRight = (int) typedArray.getDimension(2, 0);
		lineColor = typedArray.getColor(0, Color.BLACK);
		typedArray.recycle();
	}

	private Paint obtainPaint() {
		if (paint == null) {
			paint = new Paint();
		}
		return paint;
	}

	/**
	 * Recomputed on every draw so size changes take effect. For example, width 300 with insets 16
	 * and 16 fills x 16 to 284 across the full height.
	 */
	private Rect obtainBounds(int width, int height) {
		if (bounds == null) {
			bounds = new Rect(marginLeft, 0, width - marginRight, height);
		} else {
			bounds.left = marginLeft;
			bounds.top = 0;
			bounds.right = width - marginRight;
			bounds.bottom = height;
		}
		return bounds;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();

		Paint painter = obtainPaint();
		painter.setColor(lineColor);
		painter.setStyle(Paint.Style.FILL);
		canvas.drawRect(obtainBounds(width, height), painter);
	}
}
