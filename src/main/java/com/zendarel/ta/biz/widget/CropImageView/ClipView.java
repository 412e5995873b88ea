/*
 * Draws a crop overlay around the square that ClipImageView also uses outside square mode: as wide
 * as the view and centred vertically. The area above and below the square is shaded in
 * semi-transparent black, and a 2 px white outline marks the square.
 */
package com.zendarel.ta.biz.widget.CropImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View
{
    private Paint	paint	= new Paint();

    public ClipView(Context context)
    {
	this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs)
    {
	this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);
	int width = getWidth();
	int height = getHeight();
	int size = (int) (width - 0F);

	paint.setColor(0xAA000000);
	// For a 1080x1920 view the shaded bands are rows 0 to 420 and 1500 to 1920; the two side
	// rectangles have no width while size equals the view width.
	canvas.drawRect(0, 0, width, (height - size) / 2, paint);
	canvas.drawRect(0, (height + size) / 2, width, height, paint);
	canvas.drawRect(0, (height - size) / 2, 0, (height + size) / 2, paint);
	canvas.drawRect(size + 0, (height - size) / 2, width,
		(height + size) / 2, paint);

	paint.setColor(0xFFFFFFFF);
	paint.setStrokeWidth(2);
	canvas.drawLine(0, (height - size) / 2, size + 0, (height - size) / 2,
		paint);
	canvas.drawLine(0, (height + size) / 2, size + 0, (height + size) / 2,
		paint);
	canvas.drawLine(0, (height - size) / 2, 0, (height + size) / 2, paint);
	canvas.drawLine(size + 0, (height - size) / 2, size + 0,
		(height + size) / 2, paint);
    }
}
