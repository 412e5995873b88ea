/*
 * Collects the item name of each selected photo into owner.tempPaths, then sends message 1 so
 * MessageHandler turns them into attachments. The list is raw, so an element that is not a
 * ProfileItem throws ClassCastException.
 */
package com.zendarel.ta.biz.entity.editor;

import android.os.Message;

import com.zendarel.ta.biz.pojo.profile.ProfileItem;

import java.util.ArrayList;
import java.util.List;

class PhotoListRunnable implements Runnable
{
	final PublishSegmentFragment owner ;
	final List photos ;
	
	PhotoListRunnable(PublishSegmentFragment f, List l)
	{
		owner = f ;
		photos = l ;
	}
	
	@Override
	public void run() 
	{
		// tempPaths is replaced, not appended to, and sized to the photo count.
		owner.tempPaths = new ArrayList<String>(photos.size()) ;
		
		// collect the path of each selected photo
		int N = photos.size() ;
    	for (int i = 0; i < N; ++i)
    	{
    		ProfileItem item = (ProfileItem)photos.get(i) ;
    		owner.tempPaths.add(item.getItemName()) ;
    	}
    	
    	Message msg = new Message() ;
        msg.what = 1 ;
        owner.messageHandler.sendMessage(msg) ;
	}

}
