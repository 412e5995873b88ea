package com.zendarel.ta.biz.entity.editor;

import android.animation.Animator;
import android.view.View;

/**
 * At the end of the transition, loading and secondary views are hidden and the primary view is
 * shown. Android also calls onAnimationEnd after a cancel.
 */
class AnimationEndListener implements Animator.AnimatorListener 
{
	final SegmentFragment owner ;
	
	AnimationEndListener(SegmentFragment f) 
	{
		owner = f ;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		owner.getLoadingView().setVisibility(View.GONE) ;
		owner.secondaryView.setVisibility(View.GONE) ;
		owner.primaryView.setVisibility(View.VISIBLE) ;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

}
