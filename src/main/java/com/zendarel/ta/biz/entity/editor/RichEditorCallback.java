/*
 * Answers the rich editor: restores content from the JSON response, refills the default editor,
 * then removes the rich editor view and clears richEditor and templateContent.
 */
package com.zendarel.ta.biz.entity.editor;

import android.widget.RelativeLayout;

import com.zendarel.ta.common.bridge.Callback;

class RichEditorCallback implements Callback 
{
	final PublishSegmentFragment owner ;
	
	RichEditorCallback(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onResponse(String response) 
	{
		owner.restoreFromJson(response) ;
		owner.fillDefaultEditor() ;
		 ((RelativeLayout)owner.contentView).removeView(owner.richEditor);
		owner.richEditor = null ;
		owner.templateContent = "" ;
	}
}
