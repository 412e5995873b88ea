package com.zendarel.ta.biz.entity.editor;

import android.animation.Animator;
import android.view.View;

/**
 * At the end of the transition, the entity list and choosing view hide and the avatar row is
 * shown. Android also calls onAnimationEnd after a cancel.
 */
class AnimationEndListener implements Animator.AnimatorListener 
{
	final PublishSegmentFragment owner ;
	
	AnimationEndListener(PublishSegmentFragment f) 
	{
		owner = f ;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		owner.getEntityListView().setVisibility(View.GONE) ;
		owner.choosingView.setVisibility(View.GONE) ;
		owner.entityAvatarLayout.setVisibility(View.VISIBLE) ;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

}
