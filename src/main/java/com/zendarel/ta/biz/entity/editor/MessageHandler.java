/*
 * Handles messages from the editor's listeners and runnables, and stores each part of the owner's
 * draft in ProfileCache under owner.eid, one message code per part. Every cache write is skipped
 * when owner.editMode is 1. Code 1 still adds photos and code 102 still rebuilds texts in that
 * mode. Code 1 uses the tempPaths filled by PhotoListRunnable. Code 110 saves the text: for the
 * default template it rereads contentEdit, and for the rich template it asks the rich editor,
 * whose SaveCallback then saves the full draft.
 */
package com.zendarel.ta.biz.entity.editor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendarel.ta.common.helper.ProfileCache;
import com.zendarel.ta.net.model.item.base.Attachment;

class MessageHandler extends Handler 
{
	final PublishSegmentFragment owner ;
	
	MessageHandler(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
        {
            // add a bunch of images
            case 1: 
            	// tempPaths is filled by PhotoListRunnable. If it is null, no photos are
            	// added, but the image list is still saved.
            	if (owner.tempPaths != null)
            	{
            		// turn items into attachments + image paths
            		for (String path : owner.tempPaths) 
            		{	
            			// Each path gets an attachment named photo.png and a matching imagePaths
            			// entry, so both lists grow by the same count; three paths add three of
            			// each.
            			Attachment attachment = new Attachment("photo.png", path);
            			owner.attachments.add(attachment);
            			owner.imagePaths.add(path);
            			owner.addAttachmentView(attachment);
            		}
            		// Clearing and nulling tempPaths means a repeated message 1 adds nothing
            		// twice.
            		owner.tempPaths.clear() ;
            		owner.tempPaths = null ;
            	}
            	// Edit mode 1 never writes the draft cache; the same guard recurs in every case
            	// below.
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveImageList(owner.eid, owner.imagePaths) ;
            	}
            	break ;
            	
            // image paths changed
            case 101: 
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveImageList(owner.eid, owner.imagePaths) ;
            	}
                break ;
                
            // text changed
            case 102: 
            	// texts is rebuilt to hold at most one entry: the current edit text, or nothing
            	// when the edit is null or empty.
            	owner.texts.clear() ;
            	
            	if (owner.contentEdit != null)
            	{
            	    if (!TextUtils.isEmpty(owner.contentEdit.getText().toString()))
            	        owner.texts.add(owner.contentEdit.getText().toString()) ;
            	}
                
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveTextList(owner.eid, owner.texts) ;
            	}
            	break ;
                
            // audio changed
            case 103: 
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveAudio(owner.eid, owner.audio) ;
            	}
            	break ;
                
            // link changed
            case 104: 
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveLink(owner.eid, owner.webLink) ;
            	}
            	break ;
            	
            // location changed
            case 105: 
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveLocation(owner.eid, owner.placeProfile) ;
            	}
            	break ;
                
            // segment changed
            case 106: 
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveSegment(owner.eid, owner.quoteSegment) ;
            	}
            	break ;
            
            // label changed
            case 107: 
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveLabels(owner.eid, owner.labels) ;
            	}
            	break ;
            	
            // template id changed
            case 108: 
            	if (owner.editMode != 1)
            	{
            		ProfileCache.getInstance().saveTemplateId(owner.eid, owner.templateId) ;
            	}
            	break ;
                
            // replies and visitors changed
            case 109: 
            	if (owner.editMode != 1)
            	{
            		// One message saves all three lists, so a change to either replies or
            		// visibility rewrites all of them.
            		ProfileCache.getInstance().saveReplies(owner.eid, owner.referenceEntities) ;
            		ProfileCache.getInstance().saveVisitUsers(owner.eid, owner.visibleUsers) ;
            		ProfileCache.getInstance().saveVisitGroups(owner.eid, owner.visibleGroupIds) ;
            	}
            	break ;
            	
            // save the draft
            case 110:
            	if (owner.editMode != 1)
            	{
            		// A templateId other than default or rich saves nothing here.
            		if (TextUtils.equals(owner.templateId, "default"))
            		{
            			// save the latest text
                    	owner.texts.clear() ;
                    	if (owner.contentEdit != null)
                    	{
                    	    if (!TextUtils.isEmpty(owner.contentEdit.getText().toString()))
                    	        owner.texts.add(owner.contentEdit.getText().toString()) ;
                    	}
                		ProfileCache.getInstance().saveTextList(owner.eid, owner.texts) ;
            		}
            		else if (TextUtils.equals(owner.templateId, "rich"))
            		{
            			// Nothing is stored at this point; SaveCallback stores the draft when the
            			// editor answers.
            			owner.richEditor.callHandler("save", null, new SaveCallback(this)) ;
            		}
            	}
            	break ;
            	
            default:
            	break ;
        }
        // super.handleMessage runs for every code after the switch.
        super.handleMessage(msg);
	}
}
