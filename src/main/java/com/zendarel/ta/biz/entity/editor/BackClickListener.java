/*
 * Click handler that hands a tap to the owner's base activity back-press handling.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;

class BackClickListener implements View.OnClickListener 
{	
	final PublishSegmentFragment owner ;
	
	BackClickListener(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onClick(View view) 
	{
		owner.getBaseActivity().onBackPressed() ;
	}
}
