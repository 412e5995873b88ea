/*
 * A WebView with JavaScript on, fixed settings, and a WebViewJsBridge client through which native
 * code sends messages to the page. Scripts the bridge needs to run come back through execute,
 * which sends them via loadUrl. destroy works in two stages: the first call releases resources and
 * destroys the view, and every later loadUrl is ignored.
 */
package com.zendarel.ta.biz.widget.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendarel.ta.common.bridge.Callback;
import com.zendarel.ta.common.bridge.WebViewJsBridge;
import com.zendarel.ta.lib.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView implements WebViewJsBridge.ScriptExecutor {
	public Context context;
	public WebViewJsBridge bridgeClient;
	public WebChromeClient chromeClient;

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// context is set before init because subclasses may build clients in init; EditWebView
		// calls setupClients there, which passes context to the bridge.
		this.context = context;
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BridgeWebView(Context context, WebViewClient client, WebChromeClient chromeClient) {
		super(context);
		this.context = context;
		// init runs first, so the clients passed in replace any set during init; setWebViewClient
		// also binds the client as the bridge if it is one.
		init();
		this.chromeClient = chromeClient;
		setWebViewClient(client);
		setWebChromeClient(chromeClient);
	}

	public BridgeWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	protected void init() {
		configureWebView(this);
		setSoundEffectsEnabled(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Removes any Java object exposed to page scripts under this name.
			removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}
	
	/**
	 * Creates only the missing clients, keeping any bridge or chrome client set earlier, then
	 * installs both; setWebViewClient binds the bridge's executor.
	 */
	public void setupClients() {
		if (this.bridgeClient == null) {
			this.bridgeClient = new WebViewJsBridge(context);
		}
		
		if (this.chromeClient == null) {
			this.chromeClient = WebChromeClientFactory.create();
		}
		
		this.setWebViewClient(bridgeClient);
		this.setWebChromeClient(chromeClient);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);

		if (client instanceof WebViewJsBridge) {
			this.bridgeClient = (WebViewJsBridge) client;
			// The executor routes the bridge's scripts back to this view's execute, which
			// subclasses may override.
			this.bridgeClient.setExecutor(new NavigateCallback());
		}
	}

	private boolean destroyed = false;
	
	@Override
	public void destroy() {
		// The first call marks the view destroyed and releases it; any further call goes straight
		// to WebView.destroy.
		if (!destroyed) {
			destroyed = true;
			releaseWebView();
		} else {
			super.destroy();
		}
	}
	
	private void releaseWebView() {
		// Each step calls the WebView implementation directly: loading stops, then cache, child
		// views and history are cleared, and destroy comes last.
		super.stopLoading();
		super.clearCache(true);
		super.destroyDrawingCache();
		super.removeAllViews();
		super.clearHistory();
		super.destroy();
		
		Logger.debug("BrowserTab.doDestroy() called");
	}

	@Override
	public void loadUrl(String url) {
		// Loads after destroy and null URLs are dropped without notice; every other load carries
		// the X-Requested-With header set below.
		if (!destroyed) {
			if (url != null) {
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("X-Requested-With", "com.android.browser");

				try {
					if (URLUtil.isJavaScriptUrl(url)) {
						// From API 19, a javascript: URL is run with evaluateJavascript instead of
						// being loaded; earlier levels load it as a URL.
						if (Build.VERSION.SDK_INT >= 19) {
							evaluateJavascript(url, null);
						} else {
							super.loadUrl(url, extraHeaders);
						}
					} else {
						super.loadUrl(url, extraHeaders);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(16)
	private void configureWebView(WebView wv) {
		final WebSettings settings = wv.getSettings();

		// init enables JavaScript again after this call, so it ends up on even if this attempt
		// throws.
		if (!settings.getJavaScriptEnabled()) {
			try {
				settings.setJavaScriptEnabled(true);
			} catch (Exception e) {
				Logger.warn(e);
			}
		}

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);

		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// App cache and database data are kept under the app's private files directory.
		settings.setAppCachePath(wv.getContext().getFilesDir() + "/webcache");
		settings.setAppCacheEnabled(true);

		settings.setLoadsImagesAutomatically(true);
		settings.setLightTouchEnabled(false);
		settings.setDomStorageEnabled(true);

		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(wv.getContext().getFilesDir() + "/localstorage");

		// On API 16 and up, where these setters exist, pages loaded from file URLs are denied
		// access to other files and origins.
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}

		settings.setSavePassword(false);

		wv.setHorizontalScrollBarEnabled(false);
		wv.setScrollbarFadingEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * bridgeClient must already be set, by setupClients or by passing a WebViewJsBridge to
	 * setWebViewClient; otherwise this throws NullPointerException.
	 */
	public void callHandler(String handlerName, String data, Callback callBack) {
		this.bridgeClient.send(handlerName, data, callBack);
	}

	@Override
	public void execute(String script) {
		// Scripts go through loadUrl, so they are dropped after destroy, and from API 19 a
		// javascript: URL is evaluated directly.
		this.loadUrl(script);
	}
	
	/**
	 * A separate executor handed to the bridge; it calls the outer view's execute, so an override
	 * such as EditWebView's takes effect.
	 */
	class NavigateCallback implements WebViewJsBridge.ScriptExecutor {

		@Override
		public void execute(String script) {
			BridgeWebView.this.execute(script);
		}		
	}
}
