/*
 * Logs page and resource loading events and retries failed loads whose URL has a fragment. Errors
 * are counted per URL: repeats of the same URL within one second of the last retried error raise
 * the count. Once the count reaches 6, retries stop until an error arrives more than a second
 * after that last retry, which resets the count.
 */
package com.zendarel.ta.biz.widget.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendarel.ta.lib.log.Logger;

public class ErrorRetryWebViewClient extends WebViewClient {
	private Context context;

	protected ErrorRetryWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		Logger.debug("=====onLoadResource:%s", url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		super.shouldInterceptRequest(view, url);
		Logger.debug("=====shouldInterceptRequest:%s", url);

		// Returning null lets the WebView load every request itself.
		return null;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.debug("=====onPageStarted:%s", url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.debug("=====onPageFinished:%s", url);
	}

	private long lastErrorTime;
	private String lastErrorUrl = null;
	private int errorCount = 0;

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (this.lastErrorUrl != null) {
			if (this.lastErrorUrl.equals(failingUrl)) {
				// lastErrorTime changes only when a retry runs. Example: errors for one URL 200 ms
				// apart give counts 0 to 5 and six retries; the seventh gets count 6 and no retry;
				// an error for that URL more than 1000 ms after the sixth retry resets the count
				// to 0.
				if (System.currentTimeMillis() - this.lastErrorTime < 1000) {
					this.errorCount++;
				} else {
					this.errorCount = 0;
				}
			} else {
				// A different failing URL becomes the tracked one and starts again at count 0.
				this.lastErrorUrl = failingUrl;
				this.errorCount = 0;
			}
		} else {
			this.lastErrorUrl = failingUrl;
			this.errorCount = 0;
		}

		// 避免无限刷新
		if (this.errorCount < 6) {
			this.lastErrorTime = System.currentTimeMillis();
			Logger.debug("=====onReceivedError:desc[%s],url:[%s]", description, failingUrl);

			// Reload without the fragment first, then the full URL
			if (failingUrl.contains("#")) {
				String newUrl = failingUrl.split("#")[0];

				view.loadUrl(newUrl);
				
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					Logger.warn(e);
				}
				
				view.loadUrl(failingUrl);
			}
		}
	}
}
