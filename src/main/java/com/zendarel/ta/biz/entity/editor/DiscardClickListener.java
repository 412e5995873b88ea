package com.zendarel.ta.biz.entity.editor;

import android.view.View;

import com.zendarel.ta.common.helper.ProfileCache;

/**
 * Clears this entity's cached draft and leaves. When mode is 1, nothing happens at all.
 */
class DiscardClickListener implements View.OnClickListener
{
	final SegmentFragment owner ;
	
	DiscardClickListener(SegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onClick(View view) 
	{
		if (owner.mode != 1)
    	{
    	    // discard the cached draft of this entity
    	    ProfileCache.getInstance().clearAll(owner.eid);
    	    
    	    owner.exitRequested = true ;
    	    owner.getActivity().onBackPressed();
    	}
	}
}
