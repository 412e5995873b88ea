package com.zendarel.ta.biz.entity.editor;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

/**
 * Shows the bound profile's menu through owner.showProfileMenu, passing the tapped view.
 */
class ProfileCardClickListener implements View.OnClickListener 
{
	final PublishSegmentFragment owner ;
	final EntitySimpleProfile profile ;
	
	ProfileCardClickListener(PublishSegmentFragment f, EntitySimpleProfile p)
	{
		owner = f ;
		profile = p ;
	}
	
	@Override
	public void onClick(View v) 
	{
		owner.showProfileMenu(v, profile) ;
    }
}
