/*
 * Holds one share option: its label, icon and click handler, plus a selection callback that
 * receives an object and an index.
 */
package com.zendarel.ta.biz.widget.share;

import android.graphics.Bitmap;
import android.view.View;

public class ShareItem
{
	public String label;
	public Bitmap icon;
	public View.OnClickListener clickListener;
    
    public OnSelectListener callback;
    
    public static interface OnSelectListener
	{
		public void onSelect(Object obj, int which);
	}
}
