/*
 * Shows a picture the user can drag, pinch and double-tap inside a crop frame, then returns the
 * framed area as a bitmap. The image matrix is baseMatrix followed by userMatrix. baseMatrix is
 * set once after layout to fit and centre the drawable. userMatrix collects every drag, pinch and
 * zoom step. Each change goes through updateMatrix, which shifts the image back over the frame
 * before applying the combined matrix. The frame is a centred square as wide as the view, or the
 * whole view in square mode.
 */
package com.zendarel.ta.biz.widget.CropImageView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ClipImageView extends ImageView implements View.OnTouchListener,
	ViewTreeObserver.OnGlobalLayoutListener
{

    private float	minScale	= 1F;
    private float	midScale	= 2F;
    private float	maxScale	= 4F;

    private final Matrix		baseMatrix		= new Matrix();
    private final Matrix		resultMatrix	= new Matrix();
    private final Matrix		userMatrix		= new Matrix();
    private final RectF			displayRect		= new RectF();
    private final float[]		matrixValues	= new float[9];
    /**
     * Set once baseMatrix is built, so later layout passes keep the user's adjustments and a
     * drawable set afterwards is not refitted.
     */
    private boolean				initialized;
    private GestureHandler		gestureHelper;
    /**
     * Side of the crop square in pixels, set to the view width when baseMatrix is built; it stays
     * 0 until then.
     */
    private int					cropSize;

    private boolean				square;

    public ClipImageView(Context context)
    {
	this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);
	super.setScaleType(ImageView.ScaleType.MATRIX);
	setOnTouchListener(this);
	gestureHelper = new GestureHandler(context);
    }

    public void setSquare(boolean isSquare)
    {
	this.square = isSquare;
    }

    private void initBaseMatrix()
    {
	super.setScaleType(ScaleType.MATRIX);
	Drawable d = this.getDrawable();
	if (d != null)
	{
	    float width = (float) getWidth();
	    float height = (float) getHeight();
	    int intrinsicWidth = d.getIntrinsicWidth();
	    int intrinsicHeight = d.getIntrinsicHeight();
	    cropSize = (int) (width - 0F);

	    float widthScale = 1;
	    int fitWidth = cropSize;
	    int fitHeight = cropSize;
	    if (square)
	    {
		fitWidth = (int) height;
		fitHeight = (int) width;
	    }
	    // Only the shorter side is scaled, and only upward, so that it fills the fit size. For a
	    // 1080x1920 view and a 500x800 image the scale is 1080/500 = 2.16; an image whose short
	    // side is already 1080 or more keeps scale 1.
	    if (intrinsicWidth > intrinsicHeight)
	    {
		if (intrinsicHeight < fitHeight)
		{
		    baseMatrix.reset();
		    widthScale = (float) fitHeight / (float) intrinsicHeight;
		    baseMatrix.postScale(widthScale, widthScale);
		}
	    }
	    else
	    {
		if (intrinsicWidth < fitWidth)
		{
		    baseMatrix.reset();
		    widthScale = (float) fitWidth / (float) intrinsicWidth;
		    baseMatrix.postScale(widthScale, widthScale);
		}
	    }
	    // Centres the scaled image. In the 2.16 example it is 1080x1728, giving offsets 0 and
	    // (1920-1728)/2 = 96; a 2000x1500 image at scale 1 gets offsets -460 and 210.
	    float tw = (width - widthScale * intrinsicWidth) / 2.0F;
	    float th = (height - widthScale * intrinsicHeight) / 2.0F;
	    baseMatrix.postTranslate(tw, th);
	    resetMatrix();
	    this.initialized = true;
	}
    }

    public boolean onTouch(View v, MotionEvent event)
    {
	return gestureHelper.handleTouch(event);
    }

    /**
     * Runs r on the next animation frame where supported, otherwise after 16 ms, about one frame
     * at 60 fps.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void postOnAnimationCompat(View v, Runnable r)
    {
	int sdk = Build.VERSION.SDK_INT;
	if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
	{
	    v.postOnAnimation(r);
	}
	else
	{
	    v.postDelayed(r, 16L);
	}
    }

    /**
     * Reads the x scale of userMatrix alone, so 1 means the fitted size from baseMatrix, not the
     * drawable's own size.
     */
    public final float getScale()
    {
	userMatrix.getValues(matrixValues);
	float scale = this.matrixValues[0];
	return scale;
    }

    public void onGlobalLayout()
    {
	if (!this.initialized)
	    initBaseMatrix();
    }

    protected void onAttachedToWindow()
    {
	super.onAttachedToWindow();
	getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    protected void onDetachedFromWindow()
    {
	super.onDetachedFromWindow();
	getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    private void updateMatrix()
    {
	centerImage();
	setImageMatrix(getDisplayMatrix());
    }

    // moves the image back so that it keeps covering the crop frame
    private void centerImage()
    {
	float top = 0.0F, left = 0.0F;
	RectF rect = getDisplayRect(getDisplayMatrix());
	if (rect == null)
	    return;

	float height = (float) getHeight();
	float width = (float) getWidth();

	int fitWidth = cropSize;
	int fitHeight = cropSize;
	if (square)
	{
	    fitWidth = (int) height;
	    fitHeight = (int) width;
	}

	// The frame spans (height-fitHeight)/2 to (height+fitHeight)/2; for a 1920-high view and a
	// 1080 frame that is 420 to 1500, so an image top at 500 moves up by 80. If the image is
	// shorter than the frame, both tests pass and the bottom correction wins; right likewise wins
	// over left.
	if (rect.top > (height - fitHeight) / 2.0F)
	    top = (height - fitHeight) / 2.0F - rect.top;
	if (rect.bottom < (fitHeight + height) / 2.0F)
	    top = (fitHeight + height) / 2.0F - rect.bottom;
	if (rect.left > (width - fitWidth) / 2.0F)
	    left = (width - fitWidth) / 2.0F - rect.left;
	if (rect.right < (fitWidth + width) / 2.0F)
	    left = (fitWidth + width) / 2.0F - rect.right;

	userMatrix.postTranslate(left, top);
    }

    /**
     * Writes into the shared displayRect, so the result is overwritten by the next call; returns
     * null with no drawable.
     */
    private RectF getDisplayRect(Matrix matrix)
    {
	Drawable d = getDrawable();
	if (d != null)
	{
	    displayRect.set(0.0F, 0.0F, (float) d.getIntrinsicWidth(),
		    (float) d.getIntrinsicHeight());
	    matrix.mapRect(displayRect);
	    return displayRect;
	}
	return null;
    }

    private void resetMatrix()
    {
	if (userMatrix != null)
	{
	    userMatrix.reset();
	    setImageMatrix(getDisplayMatrix());
	}
    }

    /**
     * Base is applied first and userMatrix after it, so user moves act in view coordinates; the
     * same resultMatrix object is returned each time.
     */
    protected Matrix getDisplayMatrix()
    {
	resultMatrix.set(baseMatrix);
	resultMatrix.postConcat(userMatrix);
	return resultMatrix;
    }

    /**
     * Draws the view as it appears into a view-sized bitmap and cuts out the frame, for example
     * rows 420 to 1500 of a 1080x1920 view. The view must be laid out and fitted, since a zero
     * width or cropSize makes Bitmap.createBitmap throw.
     */
    public Bitmap getCroppedBitmap()
    {
	Bitmap originalBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
		Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(originalBitmap);
	this.draw(canvas);
	Bitmap resultBitmap;
	if (square)
	{
	    resultBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, getWidth(),
		    getHeight());
	}
	else
	{
	    resultBitmap = Bitmap.createBitmap(originalBitmap,
		    (getWidth() - cropSize) / 2, (getHeight() - cropSize) / 2,
		    cropSize, cropSize);
	}
	return resultBitmap;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
	    implements ScaleGestureDetector.OnScaleGestureListener
    {

	private boolean				dragging;
	private float				lastX;
	private float				lastY;
	private VelocityTracker		velocityTracker;
	private float				pointerCount;
	private final GestureDetector		gestureDetector;
	private final float					touchSlop;
	private final ScaleGestureDetector	scaleDetector;

	public GestureHandler(Context context) {
	    scaleDetector = new ScaleGestureDetector(context, this);
	    gestureDetector = new GestureDetector(context, this);
	    gestureDetector.setOnDoubleTapListener(this);
	    ViewConfiguration config = ViewConfiguration.get(context);
	    this.touchSlop = config.getScaledTouchSlop();
	}

	public boolean onScale(ScaleGestureDetector detector) {
	    float zoomFactor = detector.getScaleFactor();
	    float scale = getScale();
	    if (getDrawable() != null)
	    {
		// Zooms only in a direction with room left, then clamps the factor. At scale 3.8, a factor
		// of 1.1 would give 4.18, so it becomes 4/3.8, about 1.053, landing on maxScale. The pivot
		// is the view centre, not the fingers' focus.
		if (((scale < maxScale) && (zoomFactor > 1.0F))
			|| ((scale > minScale) && (zoomFactor < 1.0F)))
		{
		    if (scale * zoomFactor < minScale)
		    {
			zoomFactor = minScale / scale;
		    }

		    if (scale * zoomFactor > maxScale)
		    {
			zoomFactor = maxScale / scale;
		    }

		    userMatrix.postScale(zoomFactor, zoomFactor,
			    getWidth() / 2, getHeight() / 2);
		    updateMatrix();
		}
	    }
	    return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
	    return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}

	public boolean handleTouch(MotionEvent event)
	{
	    // When the gesture detector reports the event handled, as on the second tap of a double
	    // tap, scaling and dragging skip it.
	    if (gestureDetector.onTouchEvent(event))
	    {
		return true;
	    }

	    scaleDetector.onTouchEvent(event);

	    float x = 0.0F;
	    float y = 0.0F;
	    int pointerCount = event.getPointerCount();
	    for (int i = 0; i < pointerCount; i++)
	    {
		x += event.getX(i);
		y += event.getY(i);
	    }

	    x /= pointerCount;
	    y /= pointerCount;
	    // A change in finger count moves the pointer average in one jump, so the drag baseline is
	    // reset and the slop must be crossed again.
	    if (pointerCount != this.pointerCount)
	    {
		dragging = false;
		if (velocityTracker != null)
		{
		    velocityTracker.clear();
		}

		lastX = x;
		lastY = y;
	    }
	    this.pointerCount = pointerCount;
	    // Multi-touch actions carry a pointer index and fall to default.
	    switch (event.getAction())
	    {
	    case MotionEvent.ACTION_DOWN:
		if (velocityTracker == null)
		{
		    velocityTracker = VelocityTracker.obtain();
		}
		else
		{
		    velocityTracker.clear();
		}

		velocityTracker.addMovement(event);
		lastX = x;
		lastY = y;
		dragging = false;
		break;
	    case MotionEvent.ACTION_MOVE:
		float dx = x - lastX;
		float dy = y - lastY;

		if (!dragging)
		{
		    // With a slop of 16 px, a move of 10 by 10 (about 14 px) is ignored while the baseline
		    // stays put, so further movement adds up.
		    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
		}

		if (dragging)
		{
		    if (getDrawable() != null)
		    {
			userMatrix.postTranslate(dx, dy);
			updateMatrix();
		    }

		    lastX = x;
		    lastY = y;
		    if (velocityTracker != null)
			velocityTracker.addMovement(event);
		}
		break;
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_UP:
		this.pointerCount = 0.0F;
		if (velocityTracker != null)
		{
		    velocityTracker.recycle();
		    velocityTracker = null;
		}
		break;
	    default:
		break;
	    }
	    return true;
	}

	public boolean onDoubleTap(MotionEvent ev)
	{
	    try
	    {
		float scale = getScale();
		float x = getWidth() / 2;
		float y = getHeight() / 2;
		// Cycles the zoom about the view centre: below 2 goes to 2, from 2 up to below 4 goes to
		// 4, and 4 or more returns to 1.
		if (scale < midScale)
		{
		    post(new ZoomAnimator(scale, midScale, x, y));
		}
		else if ((scale >= midScale) && (scale < maxScale))
		{
		    post(new ZoomAnimator(scale, maxScale, x, y));
		}
		else
		{
		    post(new ZoomAnimator(scale, minScale, x, y));
		}
	    }
	    catch (Exception localException)
	    {

	    }
	    return true;
	}
    }

    private class ZoomAnimator implements Runnable
    {

	private final float	targetScale;
	private final float	zoomFactor;
	private final float	focalX;
	private final float	focalY;

	public ZoomAnimator(float currentScale, float targetScale, float focalX,
		float focalY) {
	    this.targetScale = targetScale;
	    this.focalX = focalX;
	    this.focalY = focalY;
	    if (currentScale < targetScale)
	    {
		zoomFactor = 1.07F;
	    }
	    else
	    {
		zoomFactor = 0.93F;
	    }
	}

	public void run()
	{
	    userMatrix.postScale(zoomFactor, zoomFactor, focalX, focalY);
	    updateMatrix();
	    float currentScale = getScale();
	    // Each frame scales by 1.07 or 0.93 until the target is passed, then one correction lands
	    // on it. From 1 to 2 the eleventh step reaches about 2.105, and 2/2.105, about 0.95,
	    // finishes.
	    if (((zoomFactor > 1.0F) && (currentScale < targetScale))
		    || ((zoomFactor < 1.0F) && (targetScale < currentScale)))
	    {
		postOnAnimationCompat(ClipImageView.this, this);
	    }
	    else
	    {
		float deltaScale = targetScale / currentScale;
		userMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
		updateMatrix();
	    }
	}
    }
}
