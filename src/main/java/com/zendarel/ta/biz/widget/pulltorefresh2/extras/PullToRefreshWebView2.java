/*
 * Extends the web-view pull-to-refresh widget so the loaded page decides when a pull may begin.
 * Building the refreshable view goes through createWebView, which attaches a JavaScript bridge
 * object to the page. Each readiness check asks the page to run a script function for that
 * direction, then answers from that direction's atomic flag.
 */
package com.zendarel.ta.biz.widget.pulltorefresh2.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.zendarel.ta.biz.widget.pulltorefresh2.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PullToRefreshWebView2 extends PullToRefreshWebView
{
	final class PtrJsInterface
	{
	}

	/**
	 * apply for thread safe
	 */
	private final AtomicBoolean	pullDownReady	= new AtomicBoolean(false);
	private final AtomicBoolean	pullUpReady	= new AtomicBoolean(false);

	private PtrJsInterface 	jsInterface;
	
	public PullToRefreshWebView2(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected WebView createWebView(Context context, AttributeSet attrs) 
	{
		WebView webView = super.createWebView(context, attrs);

		jsInterface = new PtrJsInterface();
		
		// Registered under the name "ptr", so page scripts reach this object as window.ptr.
		webView.addJavascriptInterface(jsInterface, "ptr");
		return webView;
	}

	/**
	 * Calls isReadyForPullDown() in the page and returns the current
	 * pull-down flag.
	 */
	@Override
	protected boolean isReadyForPullStart()
	{
		((WebView) getRefreshableView()).loadUrl("javascript:isReadyForPullDown();");
		// loadUrl queues the script rather than waiting for it to run, so this returns whatever
		// the flag held before the script executes.
		return pullDownReady.get();
	}

	/**
	 * Calls isReadyForPullUp() in the page and returns the current
	 * pull-up flag.
	 */
	@Override
	protected boolean isReadyForPullEnd()
	{
		((WebView) getRefreshableView()).loadUrl("javascript:isReadyForPullUp();");
		return pullUpReady.get();
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs)
	{
		// Routing through createWebView ensures the returned view has the "ptr" bridge attached.
		return createWebView(context, attrs);
	}
}
