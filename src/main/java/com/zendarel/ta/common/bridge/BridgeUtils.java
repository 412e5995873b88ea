/*
 * Helpers for the WebView bridge: they pull the callback id and payload out of return URLs, read
 * the bridge script from assets and run script in the WebView. evaluateScript chooses how to run a
 * javascript: URL by platform level. From API 19 it uses the public evaluateJavascript. On older
 * levels it reflects into private WebView members and hands the URL to the internal core object
 * through sendMessage. The reflective paths print any exception instead of throwing it.
 */
package com.zendarel.ta.common.bridge;

import android.content.Context;
import android.os.Build;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.zendarel.ta.lib.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgeUtils {

    public static String cleanScript(String script) {
    	return script.replace("javascript:IfnoteWebViewJsBridge.", "").replaceAll("\\(.*\\);", "");
    }

    /**
     * Turns each slash-quote pair into backslash-quote and keeps every other character.
     */
    public static String escapeQuotes(String script) {
        return script.replace("/\"", "\\\"");
    }

    /**
     * Replaces each "/n" and each two-character backslash-n sequence with a real newline.
     */
    public static String unescapeNewlines(String encoded) {
        return encoded.replaceAll("/n|\\\\n", "\n");
    }

	public static String extractMessage(String url) {
		String msg = null;
		if (url.startsWith("myforest://return/_fetchQueue/")) {
			msg = url.replace("myforest://return/_fetchQueue/", "");
		} else {
			String[] parts = url.replace("myforest://return/", "").split("/");
			if (parts.length >= 2) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i < parts.length; ++i) {
					if (i > 1) {
						sb.append('/');
					}
					sb.append(parts[i]);
				}
				msg = sb.toString();
			}
		}
		return msg;
	}

	public static String extractCallbackId(String url) {
		String callbackId = null;
		String[] parts = url.replace("myforest://return/", "").split("/");
		if (parts.length >= 1) {
			callbackId = parts[0];
		}
		return callbackId;
	}

	/**
	 * Injects the named asset script by loading its text as a javascript: URL.
	 */
	public static void loadScript(WebView webView, String script) {
		webView.loadUrl("javascript:" + readAssetScript(webView.getContext(), script));
	}

    /**
     * Runs a javascript: URL in the page; any other string is loaded as an ordinary URL. API 19
     * and later use evaluateJavascript with no result callback, API 16 to 18 use sendViaProvider
     * and earlier levels use sendLegacy. Exceptions from these calls are logged, not thrown.
     */
    @SuppressWarnings("deprecation")
    public static void evaluateScript(WebView webView, String script) {
        if (URLUtil.isJavaScriptUrl(script)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sendViaProvider(webView, script);
                } else {
                    sendLegacy(webView, script);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * Reaches private WebView members by reflection, so it depends on those names existing on the
     * running platform. A missing member raises a reflective exception, which is printed and ends
     * the call before sendMessage is reached.
     */
    public static void sendLegacy(WebView webView, String script) {
        try {
            Method method = WebView.class.getDeclaredMethod("checkThread");
            method.setAccessible(true);
            method.invoke(webView);

            method = WebView.class.getDeclaredMethod("switchOutDrawHistory");
            method.setAccessible(true);
            method.invoke(webView);

            Field f = WebView.class.getDeclaredField("mWebViewCore");
            f.setAccessible(true);
            Object webviewCore = f.get(webView);
                    
            Class<?> getUrlDataClass = Class.forName("android.webkit.WebViewCore$GetUrlData");
            Constructor<?> getUrlDataConstructor = getUrlDataClass.getDeclaredConstructor();
            getUrlDataConstructor.setAccessible(true);
            Object getUrlData = getUrlDataConstructor.newInstance();
            Field url_f = getUrlData.getClass().getDeclaredField("mUrl");
            url_f.setAccessible(true);
            url_f.set(getUrlData, script);
            Method sendMessage = webviewCore.getClass().getDeclaredMethod("sendMessage", int.class, Object.class);
            sendMessage.setAccessible(true);
            sendMessage.invoke(webviewCore, 100, getUrlData);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same sequence as sendLegacy, except that switchOutDrawHistory and mWebViewCore
     * are looked up on the object in WebView's mProvider field. checkThread is still called on the
     * WebView itself.
     */
    public static void sendViaProvider(WebView webView, String script) {
        try {
            Method method = WebView.class.getDeclaredMethod("checkThread");
            method.setAccessible(true);
            method.invoke(webView);

            Field f = WebView.class.getDeclaredField("mProvider");
            f.setAccessible(true);
            Object mProvider = f.get(webView);
            
            method = mProvider.getClass().getDeclaredMethod("switchOutDrawHistory");
            method.setAccessible(true);
            method.invoke(mProvider);
                    
            f = mProvider.getClass().getDeclaredField("mWebViewCore");
            f.setAccessible(true);
            Object webviewCore = f.get(mProvider);
                    
            Class<?> getUrlDataClass = Class.forName("android.webkit.WebViewCore$GetUrlData");
            Constructor<?> getUrlDataConstructor = getUrlDataClass.getDeclaredConstructor();
            getUrlDataConstructor.setAccessible(true);
            Object getUrlData = getUrlDataConstructor.newInstance();
            Field url_f = getUrlData.getClass().getDeclaredField("mUrl");
            url_f.setAccessible(true);
            url_f.set(getUrlData, script);
            Method sendMessage = webviewCore.getClass().getDeclaredMethod("sendMessage", int.class, Object.class);
            sendMessage.setAccessible(true);
            sendMessage.invoke(webviewCore, 100, getUrlData);                    
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an asset as a single line of script, or returns null if it cannot be read. Lines are
     * joined without separators, so whole-line // comments are dropped first; if kept, one would
     * hide every line after it.
     */
    public static String readAssetScript(Context context, String assetName) {
        String script = null;
        InputStream inputStream = null;

        try {
            inputStream = context.getAssets().open(assetName);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            String line;
            // In a do-while, continue jumps to the condition, so the null line that ends the file
            // is never appended.
            do {
                line = bufferedReader.readLine();
                // skip single-line comments
                if (line == null || line.matches("^\\s*\\/\\/.*")) { continue; }
                builder.append(line);
            } while (line != null);

            bufferedReader.close();
            inputStream.close();
            script = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) { }
        }

        return script;
    }
}
