package com.zendarel.ta.biz.entity.editor;

import com.zendarel.ta.common.bridge.Callback;

/**
 * Handles a rich save for SaveClickListener, then saves the draft of owner.eid as it is at that
 * moment.
 */
class RichSaveCallback implements Callback 
{
	final SaveClickListener handler ;

	RichSaveCallback(SaveClickListener h)
	{
		handler = h ;
	}

	@Override
	public void onResponse(String response) 
	{
		handler.owner.restoreFromJson(response) ;
		handler.owner.saveDraft(handler.owner.eid) ;
	}
}
