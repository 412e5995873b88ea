/*
 * Outside edit mode 1, the text list is saved for the default template, or the rich editor is
 * asked to save through RichSaveCallback. In every mode, published is then set and the screen goes
 * back.
 */
package com.zendarel.ta.biz.entity.editor;

import android.text.TextUtils;
import android.view.View;

import com.zendarel.ta.common.helper.ProfileCache;

class SaveClickListener implements View.OnClickListener
{
	final PublishSegmentFragment owner ;
	
	SaveClickListener(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onClick(View view) 
	{
		if (owner.editMode != 1)
		{
			// Saves texts as it stands; unlike message 110, contentEdit is not reread.
			if (TextUtils.equals(owner.templateId, "default"))
        	{
        		ProfileCache.getInstance().saveTextList(owner.eid, owner.texts) ;
        	}
        	else if (TextUtils.equals(owner.templateId, "rich"))
        	{
        		owner.richEditor.callHandler("save", null, new RichSaveCallback(this)) ;
        	}
		}
		// This runs on every path, including edit mode 1.
		owner.published = true ;
        owner.getActivity().onBackPressed();
	}

}
