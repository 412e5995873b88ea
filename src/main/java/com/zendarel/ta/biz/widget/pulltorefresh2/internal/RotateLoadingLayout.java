/*
 * Loading indicator that turns its icon through an image matrix while the user pulls. Once
 * refreshing starts, it spins the icon with an endless animation. Pull progress sets a rotation
 * angle about the drawable's center. Reset stops the spin and clears the matrix.
 */
package com.zendarel.ta.biz.widget.pulltorefresh2.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.pulltorefresh2.PullToRefreshBase;

public class RotateLoadingLayout extends LoadingLayout
{
	/** 旋转动画 */
    private final Animation rotateAnimation;
    private final Matrix matrix;

    private final boolean rotateOnPull;

    private float pivotX;
    private float pivotY;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray typedArray)
    {
		super(context, mode, scrollDirection, typedArray);
		// Defaults to true when the attribute at index 15 is absent. It chooses between the two
		// angle formulas in onPullProgress.
		rotateOnPull = typedArray.getBoolean(15, true);
		
        // MATRIX scale type is required for the setImageMatrix rotations to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        matrix = new Matrix();
        imageView.setImageMatrix(matrix);
        
        // Each cycle makes two full turns about the view's center in 1200 ms and restarts
        // indefinitely.
        rotateAnimation = new RotateAnimation(0, 720, 
            Animation.RELATIVE_TO_SELF, 0.5f, 
            Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }
	
	@Override
	public void setImageDrawable(Drawable imageDrawable) 
	{
		if (imageDrawable != null)
		{
			// Pivot is the drawable's center in its own pixels; for a 25 px wide icon, 12.5 rounds
			// to 13. With a null drawable, the previous pivots stay.
			pivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
			pivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
		}
	}

	@Override
	protected void onPullToRefresh()
	{
		
	}
	
	@Override
	protected void onPullProgress(float scaleOfLayout) 
	{
        final float angle ;
        
        // With rotateOnPull, a scale of 0.5 gives 45°. Otherwise the icon holds at 0° until the
        // scale passes 0.5, reaches 90° at 0.75, and clamps at 180° from a scale of 1.
        if (rotateOnPull)
            angle = scaleOfLayout * 90f;
        else
            angle = Math.max(0, Math.min(180f, scaleOfLayout * 360f - 180f));

		matrix.setRotate(angle, pivotX, pivotY);
		imageView.setImageMatrix(matrix);
	}
	
	@Override
	protected void onReleaseToRefresh()
	{
	}
	
	@Override
	protected void onReset() 
	{
        imageView.clearAnimation();
        // Clears the rotation so the next pull starts from an upright icon.
        resetMatrix();
	}

    @Override
    protected void startRotating()
    {
   		imageView.startAnimation(rotateAnimation);
    }
	
    private void resetMatrix()
    {
        if(matrix != null)
        {
            matrix.reset();
            imageView.setImageMatrix(matrix);
        }
    }
	
	@Override
	protected int getDefaultDrawableResId() 
	{
		return R.drawable.ic_pulloader_rotate;
	}
	
}
