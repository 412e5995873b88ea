/*
 * Draws a progress indicator as a filled rectangle or an arc, with an optional secondary segment,
 * a background drawable and a centred label. The setters clamp a fraction into targetProgress and
 * record startTime and startProgress. Each onDraw interpolates currentProgress between
 * startProgress and targetProgress by elapsed time over animationRemaining, and keeps invalidating
 * until the fraction reaches 1. onMeasure sizes the background and computes progressRect, which
 * the shape draws rely on. Repaints go through invalidateSafe so they work from any thread, and
 * every frame reports progress to the optional listener.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义进度条
 */
public class MyProgress extends View {

	/**
	 * Called at the end of every onDraw with currentProgress and, as its second argument,
	 * targetProgress.
	 */
	public static interface ProgressListener {
		void onProgressChanged(float progress, float secondaryProgress);
	}

	/**
	 * Drawn first in onDraw, under the progress. When a dimension is not EXACTLY, its intrinsic
	 * size decides that dimension in onMeasure, and its bounds are set to the measured size.
	 */
	private Drawable backgroundDrawable;
	/**
	 * When set, drawableStateChanged picks textColor from it for the current drawable state.
	 */
	private ColorStateList colorStateList;

	/* 文字 */
	private int textSize = 16;
	/**
	 * ARGB colour applied to textPaint in initPaints.
	 */
	private int textColor = 0xFF485258;
	private Paint textPaint;
	private Typeface typeface = Typeface.DEFAULT;
	/**
	 * Drawn over the progress only when shape is 1.
	 */
	private Drawable foregroundDrawable;
	/** 是否显示文字 */
	private boolean showText = true;

	/* 进度条 */
	/** 当前进度条 */
	public Paint progressPaint;
	/** 次进度条 */
	public Paint secondaryPaint;

	/** 最大进度 */
	private int maxProgress = 100;
	/** 目标进度 */
	private float targetProgress = 0f;
	/** 次进度条 */
	private float secondaryProgress = 0f;
	/**
	 * Fraction (0..1) drawn in the last frame; recomputed at the top of every onDraw.
	 */
	private float currentProgress = 0f;
	/**
	 * Value of currentProgress when the current target was set; the animation interpolates from
	 * here.
	 */
	private float startProgress = 0f;
	/**
	 * Bounds used by drawArc and drawRect; filled in onMeasure.
	 */
	private RectF progressRect = new RectF();

	/** 自定义的进度字样 */
	private String customText;
	/**
	 * Cleared and refilled each frame to build the label.
	 */
	private StringBuilder textBuilder = new StringBuilder(4);

	/** 是否有次级进度条 */
	private boolean hasSecondary = false;
	/** 是否填充中心点 */
	public boolean useCenter = false;
	/** 边界大小 */
	public int inset = 10;
	/** 边界宽度 */
	public int strokeWidth = 10;
	/** 起点 */
	public int startAngle = -180;
	/** 样式 */
	public Paint.Style paintStyle = Paint.Style.STROKE;
	/** 最大耗时 */
	public int maxDuration = 2000;
	/**
	 * Wall-clock time in ms at which the current target was set.
	 */
	private long startTime;
	/**
	 * Length in ms of the current animation; 0 when the target was set without animation.
	 */
	private int animationRemaining;

	private ProgressListener listener;
	/**
	 * Thread id captured at construction; invalidateSafe compares it to the calling thread.
	 */
	private long threadId;

	/**
	 * Default colour of progressPaint; setProgressColor replaces it.
	 */
	private int progressColor = 0xFFFFCC00;
	private int secondaryColor = 0xFFFFCCFF;

	private int unusedFlag = 0;

	/** 形状，0矩阵，1圆形 */
	private int shape = 0;

	/**
	 * Every constructor ends in initPaints, so the paints exist before any setter or draw touches
	 * them.
	 */
	public MyProgress(Context context) {
		super(context);
		initPaints();
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MyProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Updates the paint and repaints only when the colour actually changes.
	 */
	public void setProgressColor(final int progressColor) {
		if (progressColor != this.progressColor) {
			this.progressColor = progressColor;
			progressPaint.setColor(this.progressColor);
			invalidateSafe();
		}
	}

	/**
	 * Sets the progress position without animation.
	 * 
	 * @param progress
	 *            value, 0-maxProgress, will be clamped to this range
	 */
	public void setProgress(final int progress) {
		setProgressValue(progress, false);
	}

	/**
	 * Sets a new target for progress.
	 * 
	 * @param progress
	 *            the new target value
	 * @param animate
	 *            whether to animate from the existing progress position or
	 *            immediately jump to the new fraction
	 */
	public void setProgressValue(final int progress, final boolean animate) {
		// Float division turns the value into a fraction of maxProgress, e.g. 30 of 100 gives 0.3
		// instead of an integer 0.
		setProgressFraction((float) progress / (float) maxProgress, animate);
	}

	public synchronized void setProgressFraction(final float progress,
			final boolean animate) {
		// Clamp into [0,1]: -0.2 becomes 0 and 1.5 becomes 1.
		float newRotation = progress < 0f ? 0f : progress;
		newRotation = newRotation > 1f ? 1f : newRotation;

		targetProgress = newRotation;
		// Clearing customText makes onDraw show the percentage again.
		customText = null;
		startTime = System.currentTimeMillis();
		if (animate) {
			// Duration shrinks as the target nears full: with maxDuration 2000 and a target of
			// 0.25 the animation lasts 1500 ms.
			animationRemaining = (int) (maxDuration * (1f - targetProgress));
		} else {
			animationRemaining = 0;
			currentProgress = targetProgress;
		}
		// Taken after the jump, so an unanimated set interpolates from target to target; an
		// animated set starts from whatever was last drawn.
		startProgress = currentProgress;
		invalidateSafe();
	}

	/**
	 * Both progress paints read the strokeWidth field once, here.
	 */
	private void initPaints() {
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(progressColor);

		secondaryPaint = new Paint();
		secondaryPaint.setAntiAlias(true);
		secondaryPaint.setStyle(Paint.Style.STROKE);
		secondaryPaint.setStrokeWidth(strokeWidth);
		secondaryPaint.setColor(secondaryColor);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		textPaint.setTextAlign(Paint.Align.CENTER);

		// Makes the view non-interactive: no focus and no clicks.
		setFocusable(false);
		setClickable(false);
		setFocusableInTouchMode(false);

		threadId = Process.myTid();
	}

	/**
	 * On the thread that created this view, this method will just do
	 * invalidate. On any other thread, it will post a message to the UI
	 * thread. This is useful if we want to invalidate from a BG thread.
	 */
	private void invalidateSafe() {
		if (threadId == Process.myTid()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	private void notifyProgress(final float progress,
			final float secondaryProgress) {
		// With no listener nothing happens.
		if (listener != null) {
			listener.onProgressChanged(progress, secondaryProgress);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// An EXACTLY spec is used as given; otherwise the background's intrinsic size is used (0
		// without a background), capped by the spec for AT_MOST, e.g. AT_MOST 300 with intrinsic
		// 400 gives 300.
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = 0;
		int height = 0;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = backgroundDrawable == null ? 0 : backgroundDrawable
					.getIntrinsicWidth();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = backgroundDrawable == null ? 0 : backgroundDrawable
					.getIntrinsicHeight();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, width, height);
		}

		// Circle shape pulls the rect in by inset on top of padding, e.g. width 200 with no
		// padding and inset 10 gives left 10 and right 190.
		if (shape == 1) {
			progressRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
					width - getPaddingRight() - inset, height
							- getPaddingBottom() - inset);
		} else {
			progressRect.set(getPaddingLeft(), getPaddingTop(), width
					- getPaddingRight(), height - getPaddingBottom());
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		float animationFraction;

		// At a target of 0 or 1 the fraction is forced to 1, so the target is drawn immediately.
		if (targetProgress == 0f || targetProgress == 1f) {
			animationFraction = 1;
		} else {
			final long currentTime = System.currentTimeMillis();
			final long elapsed = currentTime - startTime;
			// A negative elapsed time (clock moved back) holds the drawing at startProgress for
			// this frame.
			if (elapsed < 0) { // clock messed up and will break animation,
								// avoid
				animationFraction = 0f;
			} else if (elapsed > animationRemaining) {
				animationFraction = 1;
			} else {
				// E.g. 500 ms into a 1500 ms animation gives 1/3.
				animationFraction = (float) elapsed
						/ (float) animationRemaining;
			}
		}

		// Linear interpolation: start 0.2, target 0.8 and fraction 0.5 give 0.5.
		currentProgress = startProgress
				+ ((targetProgress - startProgress) * animationFraction);

		if (backgroundDrawable != null) {
			backgroundDrawable.draw(canvas);
		}
		// With a secondary value, the secondary segment is drawn first from the start, then the
		// primary segment continues from where it ends, spanning currentProgress minus
		// secondaryProgress.
		if (hasSecondary) {
			if (secondaryProgress > 0f) {
				if (shape == 1) {
					// Sweep is 360 times the fraction, e.g. 0.25 gives 90 degrees from startAngle,
					// which defaults to -180, the left side.
					canvas.drawArc(progressRect, startAngle, 360f
							* secondaryProgress, useCenter, secondaryPaint);
				} else if (shape == 0) {
					// The rectangle's right edge is progressRect.right scaled by the fraction.
					canvas.drawRect(new RectF(progressRect.left, progressRect.top, progressRect.right
							* secondaryProgress, progressRect.bottom),
							secondaryPaint);
				}
			}
			if (currentProgress != 0f) {
				if (shape == 1) {
					canvas.drawArc(progressRect, startAngle
							+ (360f * secondaryProgress), 360f
							* (currentProgress - secondaryProgress), useCenter,
							progressPaint);
				} else if (shape == 0) {
					canvas.drawRect(new RectF(progressRect.right
							* secondaryProgress, progressRect.top, progressRect.right
							* (currentProgress - secondaryProgress),
							progressRect.bottom), progressPaint);
				}
			}
		} else {
			if (shape == 1) {
				canvas.drawArc(progressRect, startAngle, 360f
						* currentProgress, useCenter, progressPaint);
			} else if (shape == 0) {
				canvas.drawRect(new RectF(progressRect.left, progressRect.top, progressRect.right
						* currentProgress, progressRect.bottom), progressPaint);
			}
		}

		if (foregroundDrawable != null && shape == 1) {
			foregroundDrawable.draw(canvas);
		}

		// The label is drawn only for the circle shape.
		if (showText && shape == 1) {
			textBuilder.delete(0, textBuilder.length());
			if (customText == null) {
				// Truncated, so 0.999 shows 99%.
				textBuilder.append((int) (currentProgress * 100f));
				textBuilder.append('%');
			} else {
				textBuilder.append(customText);
			}

			int textHeight = (int) Math.abs(textPaint.getFontMetrics().ascent);
			// x is half the padded width; the baseline is half the padded height plus half the
			// ascent, e.g. height 200 and ascent 16 give y 108.
			canvas.drawText(textBuilder.toString(), (getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, (textHeight >> 1)
					+ ((getHeight() - getPaddingTop() - getPaddingBottom()) >> 1), textPaint);

		}

		// if the animation is complete, then we don't need to invalidate
		if (animationFraction != 1f) {
			invalidateSafe();
		}

		// Runs on every frame, so during an animation the listener fires repeatedly.
		notifyProgress(currentProgress, targetProgress);

	}

	@Override
	protected void drawableStateChanged() {
		// Pushes the view's current state to any stateful background and foreground.
		final int[] state = this.getDrawableState();
		if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
			backgroundDrawable.setState(state);
		}
		if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
			foregroundDrawable.setState(state);
		}
		if (colorStateList != null) {
			textColor = colorStateList.getColorForState(state, textColor);
		}
	}

}
