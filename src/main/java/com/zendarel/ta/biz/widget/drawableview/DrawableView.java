package com.zendarel.ta.biz.widget.drawableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Transparent layer to circle an area with one finger. When the finger lifts, the circle around
 * the stroke is reported as its centre (x1, y1) and a point on its edge (x2, y2), in view pixels.
 * Two fingers zoom the drawing within the style's zoom range.
 */
public class DrawableView extends View {

    public interface OnDrawListener {
        void onRegionSelected(int x1, int y1, int x2, int y2);
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private DrawStyle style = new DrawStyle();
    private OnDrawListener listener;
    private boolean drawEnabled = true;
    private boolean drawing;
    private float zoom = 1f;

    public DrawableView(Context context) {
        this(context, null);
    }

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(style.minZoom, Math.min(zoom * detector.getScaleFactor(), style.maxZoom));
                invalidate();
                return true;
            }
        });
    }

    public void setOnDrawListener(OnDrawListener listener) {
        this.listener = listener;
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    public void setDrawStyle(DrawStyle style) {
        this.style = style;
        zoom = Math.max(style.minZoom, Math.min(zoom, style.maxZoom));
        invalidate();
    }

    public void clear() {
        path.reset();
        drawing = false;
        invalidate();
    }

    private float canvasX(float x) {
        int width = style.canvasWidth > 0 ? style.canvasWidth : getWidth();
        return Math.max(0, Math.min(x / zoom, width));
    }

    private float canvasY(float y) {
        int height = style.canvasHeight > 0 ? style.canvasHeight : getHeight();
        return Math.max(0, Math.min(y / zoom, height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnabled) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(canvasX(event.getX()), canvasY(event.getY()));
                drawing = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a second finger zooms instead of drawing
                path.reset();
                drawing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing && event.getPointerCount() == 1) {
                    path.lineTo(canvasX(event.getX()), canvasY(event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    RectF bounds = new RectF();
                    path.computeBounds(bounds, true);
                    float radius = Math.max(bounds.width(), bounds.height()) / 2 * zoom;
                    int cx = (int) (bounds.centerX() * zoom);
                    int cy = (int) (bounds.centerY() * zoom);
                    if (listener != null) {
                        listener.onRegionSelected(cx, cy, cx + (int) radius, cy);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(zoom, zoom);
        paint.setColor(style.strokeColor);
        if (style.showCanvasBounds) {
            paint.setStrokeWidth(2);
            int width = style.canvasWidth > 0 ? style.canvasWidth : getWidth();
            int height = style.canvasHeight > 0 ? style.canvasHeight : getHeight();
            canvas.drawRect(1, 1, width - 1, height - 1, paint);
        }
        paint.setStrokeWidth(style.strokeWidth);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
