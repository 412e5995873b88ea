package com.zendarel.ta.biz.entity.editor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendarel.ta.common.helper.ProfileCache;
import com.zendarel.ta.net.model.item.base.Attachment;

/**
 * Applies owner changes on the handler's thread and mirrors each one into ProfileCache under
 * owner.eid. Every cache write is skipped when mode is 1, so that mode keeps no draft.
 */
class MessageHandler extends Handler 
{
	final SegmentFragment owner ;
	
	MessageHandler(SegmentFragment f)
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
            	// pendingPhotos is filled by PhotoListRunnable. If it is null, no photos are
            	// added, but the image list is still saved.
            	if (owner.pendingPhotos != null)
            	{
            		// turn items into attachments + image paths
            		for (String path : owner.pendingPhotos) 
            		{	
            			Attachment attachment = new Attachment("photo.png", path);
            			owner.attachments.add(attachment);
            			owner.imagePaths.add(path);
            			owner.addAttachment(attachment);
            		}
            		// Cleared and nulled so a repeated message 1 cannot add the same photos twice.
            		owner.pendingPhotos.clear() ;
            		owner.pendingPhotos = null ;
            	}
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveImageList(owner.eid, owner.imagePaths) ;
            	}
            	break ;
            	
            // image paths changed
            case 101: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveImageList(owner.eid, owner.imagePaths) ;
            	}
                break ;
                
            // text changed
            case 102: 
            	// The text list holds at most one entry, the editor's current text. Empty text
            	// saves an empty list.
            	owner.textList.clear() ;
            	
            	if (owner.editText != null)
            	{
            	    if (!TextUtils.isEmpty(owner.editText.getText().toString()))
            	        owner.textList.add(owner.editText.getText().toString()) ;
            	}
                
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveTextList(owner.eid, owner.textList) ;
            	}
            	break ;
                
            // audio changed
            case 103: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveAudio(owner.eid, owner.audio) ;
            	}
            	break ;
                
            // link changed
            case 104: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveLink(owner.eid, owner.link) ;
            	}
            	break ;
            	
            // location changed
            case 105: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveLocation(owner.eid, owner.location) ;
            	}
            	break ;
                
            // segment changed
            case 106: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveSegment(owner.eid, owner.segment) ;
            	}
            	break ;
            
            // label changed
            case 107: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveLabels(owner.eid, owner.labels) ;
            	}
            	break ;
            	
            // template id changed
            case 108: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveTemplateId(owner.eid, owner.templateId) ;
            	}
            	break ;
                
            // replies and visitors changed
            case 109: 
            	if (owner.mode != 1)
            	{
            		ProfileCache.getInstance().saveReplies(owner.eid, owner.replies) ;
            		ProfileCache.getInstance().saveVisitUsers(owner.eid, owner.visitUsers) ;
            		ProfileCache.getInstance().saveVisitGroups(owner.eid, owner.visitGroups) ;
            	}
            	break ;
            	
            // save the draft
            case 110:
            	if (owner.mode != 1)
            	{
            		// "default" saves the plain text right away. "rich" asks the editor to save,
            		// and SaveCallback reloads the entity when the answer arrives. Any other type
            		// saves nothing.
            		if (TextUtils.equals(owner.editorType, "default"))
            		{
            			// save the latest text
                    	owner.textList.clear() ;
                    	if (owner.editText != null)
                    	{
                    	    if (!TextUtils.isEmpty(owner.editText.getText().toString()))
                    	        owner.textList.add(owner.editText.getText().toString()) ;
                    	}
                		ProfileCache.getInstance().saveTextList(owner.eid, owner.textList) ;
            		}
            		else if (TextUtils.equals(owner.editorType, "rich"))
            		{
            			owner.richEditor.save("save", null, new SaveCallback(this)) ;
            		}
            	}
            	break ;
            	
            default:
            	break ;
        }
        // Passed on to Handler after every case, including unknown codes.
        super.handleMessage(msg);
	}
}
