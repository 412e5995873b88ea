/*
 * Outside edit mode 1, a tap clears the cached draft for owner.eid, sets published and goes back;
 * in edit mode 1 a tap does nothing.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;

import com.zendarel.ta.common.helper.ProfileCache;

class DiscardClickListener implements View.OnClickListener
{
	final PublishSegmentFragment owner ;
	
	DiscardClickListener(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onClick(View view) 
	{
		if (owner.editMode != 1)
    	{
    	    // discard the cached draft of this entity
    	    ProfileCache.getInstance().clearAll(owner.eid);
    	    
    	    owner.published = true ;
    	    owner.getActivity().onBackPressed();
    	}
	}
}
