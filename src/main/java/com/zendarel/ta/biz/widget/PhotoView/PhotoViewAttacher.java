package com.zendarel.ta.biz.widget.PhotoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zendarel.ta.biz.widget.PhotoView.gesture.GestureDetector2;
import com.zendarel.ta.biz.widget.PhotoView.gesture.GestureDetectorFactory;
import com.zendarel.ta.biz.widget.PhotoView.gesture.OnGestureListener;
import com.zendarel.ta.biz.widget.PhotoView.scroller.FlingScroller;

/**
 * Adds pinch zoom, drag, fling, double-tap zoom, tap and long press to an ImageView in MATRIX
 * mode. The image is first fitted by the scale type (base matrix); user zoom and pan live in a
 * second matrix, and scale 1 means "as fitted".
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Events of the photo as the views using it name them: onMatrixChanged is sent when the photo
     * (or the view around it) is tapped, onScaleChanged when it is long pressed.
     */
    public interface AttacherListener {
        void onMatrixChanged(PhotoViewAttacher attacher);

        void onScaleChanged(PhotoViewAttacher attacher);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    private ImageView imageView;
    private final GestureDetector2 scaleDragDetector;
    private final GestureDetector gestureDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private AttacherListener attacherListener;
    private View.OnLongClickListener longClickListener;
    private FlingRunnable flingRunnable;
    private boolean atLeftEdge = true;
    private boolean atRightEdge = true;
    private int lastWidth;
    private int lastHeight;

    private final OnPhotoTapListener photoTapListener = new OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (attacherListener != null) {
                attacherListener.onMatrixChanged(PhotoViewAttacher.this);
            }
        }
    };

    private final OnViewTapListener viewTapListener = new OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (attacherListener != null) {
                attacherListener.onMatrixChanged(PhotoViewAttacher.this);
            }
        }
    };

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDragDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
                if (attacherListener != null) {
                    attacherListener.onScaleChanged(PhotoViewAttacher.this);
                }
            }
        });
        gestureDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
        update();
    }

    public void setAttacherListener(AttacherListener listener) {
        attacherListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    /**
     * The user zoom, to a thousandth: an animated zoom lands on its step (1, 1.75, 3) only up to
     * float error, and the double-tap steps compare against them exactly.
     */
    public float getScale() {
        return Math.round(1000 * exactScale()) / 1000f;
    }

    private float exactScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Zooms to scale around (focalX, focalY), in about 200 ms when animate is set. */
    public void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
        if (!animate) {
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
            return;
        }
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / 200f);
                float target = start + (scale - start) * t;
                // against the exact zoom, so the last frame lands on the step itself
                float factor = target / exactScale();
                suppMatrix.postScale(factor, factor, focalX, focalY);
                checkAndDisplayMatrix();
                if (t < 1f) {
                    imageView.postDelayed(this, 16);
                }
            }
        });
    }

    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Refits the image after its drawable or the view size changed; user zoom is dropped. */
    public void update() {
        ImageView view = imageView;
        Drawable d = view != null ? view.getDrawable() : null;
        if (d == null) {
            return;
        }
        float viewW = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float viewH = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        baseMatrix.reset();
        if (viewW > 0 && viewH > 0 && w > 0 && h > 0) {
            float fit = Math.min(viewW / w, viewH / h);
            float scale;
            if (scaleType == ScaleType.CENTER) {
                scale = 1f;
            } else if (scaleType == ScaleType.CENTER_CROP) {
                scale = Math.max(viewW / w, viewH / h);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                scale = Math.min(1f, fit);
            } else if (scaleType == ScaleType.FIT_XY) {
                baseMatrix.setScale(viewW / w, viewH / h);
                scale = 0;
            } else {
                scale = fit;
            }
            if (scale > 0) {
                baseMatrix.postScale(scale, scale);
                float dx = viewW - w * scale;
                float dy = viewH - h * scale;
                if (scaleType == ScaleType.FIT_START) {
                    dx = 0;
                    dy = 0;
                } else if (scaleType != ScaleType.FIT_END) {
                    dx /= 2;
                    dy /= 2;
                }
                baseMatrix.postTranslate(dx, dy);
            }
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        if (rect.width() <= viewW) {
            dx = (viewW - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        suppMatrix.postTranslate(dx, dy);
        rect = getDisplayRect();
        atLeftEdge = rect.left >= -1;
        atRightEdge = rect.right <= viewW + 1;
        imageView.setImageMatrix(getDrawMatrix());
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (scaleDragDetector.isInProgress()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // At an edge the parent (a pager) may take the drag over.
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            boolean edge = (atLeftEdge && dx >= 1f) || (atRightEdge && dx <= -1f);
            parent.requestDisallowInterceptTouchEvent(!edge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        flingRunnable = new FlingRunnable((int) velocityX, (int) velocityY);
        imageView.post(flingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if ((getScale() < MAX_SCALE || scaleFactor < 1f) && (getScale() > MIN_SCALE / 2 || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && getScale() < MIN_SCALE) {
            RectF rect = getDisplayRect();
            setScale(MIN_SCALE, rect.centerX(), rect.centerY(), true);
        }
        scaleDragDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        if (imageView != null && (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight)) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            update();
        }
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.scroller.forceFinished(true);
            flingRunnable = null;
        }
    }

    /** Detaches from the view; the attacher is unusable afterwards. */
    public void cleanup() {
        if (imageView == null) {
            return;
        }
        cancelFling();
        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        imageView.setOnTouchListener(null);
        attacherListener = null;
        longClickListener = null;
    }

    private class FlingRunnable implements Runnable {
        final FlingScroller scroller = FlingScroller.create(imageView.getContext());
        private int currentX;
        private int currentY;

        FlingRunnable(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            currentX = Math.round(-rect.left);
            currentY = Math.round(-rect.top);
            int maxX = (int) Math.max(0, rect.width()
                    - (imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight()));
            int maxY = (int) Math.max(0, rect.height()
                    - (imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom()));
            scroller.fling(currentX, currentY, velocityX, velocityY, 0, maxX, 0, maxY, 0, 0);
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset() || flingRunnable != this) {
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            suppMatrix.postTranslate(currentX - x, currentY - y);
            checkAndDisplayMatrix();
            currentX = x;
            currentY = y;
            imageView.postDelayed(this, 16);
        }
    }
}
