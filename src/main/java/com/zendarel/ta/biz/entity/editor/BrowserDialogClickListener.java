package com.zendarel.ta.biz.entity.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.zendarel.ta.biz.activity.BrowserActivity;

/**
 * Handles the link dialog: item 0 opens owner.webLink in the in-app browser; item 1 removes it
 * and hides its row.
 */
class BrowserDialogClickListener implements DialogInterface.OnClickListener 
{
	final PublishSegmentFragment owner ;
	
	BrowserDialogClickListener(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
  	   if (which == 0) // open in browser
  	   {
  		   Intent intent2 = new Intent(owner.getActivity(), BrowserActivity.class) ;
  		   intent2.putExtra("browser_url", owner.webLink.url) ;
  		   intent2.putExtra("browser_content_type", owner.webLink.content_type) ;
  		   owner.startActivity(intent2) ;
  	   }
  	   else if (which == 1) // delete
  	   {
  		   owner.webLink = null ;
  		   owner.linkView.setVisibility(View.GONE) ;
  		   // Message 104 stores the now-null link in the draft cache unless mode is 1.
  		   Message msg = new Message() ;
  		   msg.what = 104 ;
  		   owner.messageHandler.sendMessage(msg) ;
  	   }
	}

}
