package com.zendarel.ta.biz.entity.editor;

import com.zendarel.ta.common.bridge.Callback;

/**
 * Handles a rich-editor save for MessageHandler, then saves owner.eid's draft as it is when the
 * answer arrives.
 */
class SaveCallback implements Callback 
{
	final MessageHandler handler ;

	SaveCallback(MessageHandler h)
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
