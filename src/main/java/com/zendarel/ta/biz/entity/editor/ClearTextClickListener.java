package com.zendarel.ta.biz.entity.editor;

import android.view.View;

import com.zendarel.ta.lib.util.DeviceUtils;

/**
 * Only shows the keyboard for owner.contentEdit after a delay; the text is not changed.
 */
class ClearTextClickListener implements View.OnClickListener 
{
    final PublishSegmentFragment owner ;
	
	ClearTextClickListener(PublishSegmentFragment f)
    {
        owner = f ;
	}
	
	@Override
	public void onClick(View v) 
	{
		DeviceUtils.showKeyboardDelayed(owner.contentEdit);
    }
}
