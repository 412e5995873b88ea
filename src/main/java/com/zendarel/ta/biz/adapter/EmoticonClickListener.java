/*
 * Forwards a tap on an emoticon cell to the adapter's current EmoticonSelectListener, read at
 * click time. If no listener is set, the tap is ignored.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.biz.widget.keyboard.model.Emoticon;

class EmoticonClickListener implements View.OnClickListener {
	
	final EmoticonGridAdapter adapter;
	final Emoticon emoticon;
	
	EmoticonClickListener(EmoticonGridAdapter adapter, Emoticon emoticon) {
		this.adapter = adapter;
		this.emoticon = emoticon;
	}

	@Override
	public void onClick(View v) {
		if(adapter.listener != null) {
			adapter.listener.onEmoticonClick(emoticon);
		}
	}
	
}
