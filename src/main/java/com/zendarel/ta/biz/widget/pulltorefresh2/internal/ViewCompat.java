/*
 * Wraps two View calls that changed at API level 16 (Jelly Bean). Each call picks the newer method
 * on API 16 and later, or the older equivalent below it.
 */
package com.zendarel.ta.biz.widget.pulltorefresh2.internal;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewCompat
{
    /**
     * Keeping the API 16 calls in a nested class means they are only referenced when the version
     * check passes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class ViewCompatApi16
    {
        public static void postOnAnimation(View view, Runnable r)
        {
            view.postOnAnimation(r);
        }
        
        public static void setBackground(View view, Drawable background)
        {
            view.setBackground(background);
        }
    }
    
    public static void postOnAnimationCompat(View view, Runnable r)
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    	{
            ViewCompatApi16.postOnAnimation(view, r);
        }
        else
        {
            // On older versions, a 16 ms delay approximates one frame at 60 fps in place of
            // postOnAnimation.
            view.postDelayed(r, 16);
        }
    }
    
    public static void setBackgroundCompat(View view, Drawable background)
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    	{
            ViewCompatApi16.setBackground(view, background);
        }
        else
        {
        	view.setBackgroundDrawable(background);
        }
    }
}
