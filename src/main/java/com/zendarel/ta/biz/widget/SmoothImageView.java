package com.zendarel.ta.biz.widget;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zendarel.ta.biz.widget.PhotoView.PhotoView;

/**
 * Zoomable photo that can grow out of the thumbnail it was opened from (transform in, state 1)
 * and shrink back into it (transform out, state 2). The thumbnail's size and screen position are
 * given by setOriginalInfo.
 */
public class SmoothImageView extends PhotoView {

    /** Told when a transform animation ends, with its state (1 in, 2 out). */
    public interface OnAnimationEndListener {
        void onAnimationEnd(int state);
    }

    static class LocationSize {
        float left;
        float top;
        float width;
        float height;

        LocationSize(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    static class Transform {
        float startScale;
        float endScale;
        float scale;
        LocationSize startRect;
        LocationSize endRect;
        LocationSize rect;
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_IN = 1;
    private static final int STATE_OUT = 2;

    Transform transform;
    OnAnimationEndListener transformListener;
    int bgAlpha = 255;
    int alpha;
    boolean transforming;
    private boolean transformEnabled;
    private int state = STATE_NORMAL;
    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;
    private final Paint paint = new Paint();

    public SmoothImageView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    /** When enabled, the first drawn image grows out of the original thumbnail. */
    public void setTransformEnabled(boolean enabled) {
        transformEnabled = enabled;
    }

    /** Size and screen position of the thumbnail the photo comes from. */
    public void setOriginalInfo(int width, int height, int x, int y) {
        originalWidth = width;
        originalHeight = height;
        originalX = x;
        originalY = y;
    }

    public void setOnTransformListener(OnAnimationEndListener listener) {
        transformListener = listener;
    }

    /** Refits the photo to the view after its image changed. */
    public void update() {
        setImageDrawable(getDrawable());
    }

    public void transformOut() {
        if (getDrawable() == null || transforming) {
            if (getDrawable() == null && transformListener != null) {
                transformListener.onAnimationEnd(STATE_OUT);
            }
            return;
        }
        startTransform(STATE_OUT);
    }

    private void startTransform(int target) {
        Drawable d = getDrawable();
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        if (w <= 0 || h <= 0 || getWidth() == 0) {
            if (transformListener != null) {
                transformListener.onAnimationEnd(target);
            }
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        Transform t = new Transform();
        float thumbScale = Math.max(originalWidth / w, originalHeight / h);
        float fullScale = Math.min(getWidth() / w, getHeight() / h);
        LocationSize thumb = new LocationSize(originalX - location[0], originalY - location[1],
                originalWidth, originalHeight);
        LocationSize full = new LocationSize(0, 0, getWidth(), getHeight());
        boolean in = target == STATE_IN;
        t.startScale = in ? thumbScale : fullScale;
        t.endScale = in ? fullScale : thumbScale;
        t.startRect = in ? thumb : full;
        t.endRect = in ? full : thumb;
        t.scale = t.startScale;
        t.rect = new LocationSize(t.startRect.left, t.startRect.top, t.startRect.width, t.startRect.height);
        transform = t;
        state = target;
        transforming = true;
        alpha = in ? 0 : 255;
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("scale", t.startScale, t.endScale),
                PropertyValuesHolder.ofFloat("left", t.startRect.left, t.endRect.left),
                PropertyValuesHolder.ofFloat("top", t.startRect.top, t.endRect.top),
                PropertyValuesHolder.ofFloat("width", t.startRect.width, t.endRect.width),
                PropertyValuesHolder.ofFloat("height", t.startRect.height, t.endRect.height),
                PropertyValuesHolder.ofInt("alpha", in ? 0 : 255, in ? 255 : 0));
        animator.setDuration(300);
        animator.addUpdateListener(new ScaleAnimatorListener(this));
        animator.addListener(new SmoothAnimationEndListener(this, target));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (transformEnabled && state == STATE_NORMAL && getDrawable() != null && getWidth() > 0) {
            transformEnabled = false;
            startTransform(STATE_IN);
        }
        if (!transforming || transform == null) {
            state = STATE_NORMAL;
            paint.setAlpha(bgAlpha);
            canvas.drawPaint(paint);
            super.onDraw(canvas);
            return;
        }
        // The photo is drawn centre-cropped into the animated rectangle over a fading background.
        Drawable d = getDrawable();
        paint.setAlpha(alpha);
        canvas.drawPaint(paint);
        int saveCount = canvas.save();
        LocationSize rect = transform.rect;
        canvas.translate(rect.left, rect.top);
        canvas.clipRect(0, 0, rect.width, rect.height);
        canvas.translate((rect.width - d.getIntrinsicWidth() * transform.scale) / 2,
                (rect.height - d.getIntrinsicHeight() * transform.scale) / 2);
        canvas.scale(transform.scale, transform.scale);
        d.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
