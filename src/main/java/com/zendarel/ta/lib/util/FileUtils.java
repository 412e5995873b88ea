/*
 * Small file and string helpers: a per-thread reusable StringBuilder, quote doubling, cache-file
 * paths taken from a URL, a blank check and dp-to-pixel rounding.
 */
package com.zendarel.ta.lib.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static ThreadLocal<StringBuilder> builderCache;
    public final static DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * 获取StringBuilder对象
     *
     * @return StringBuilder object
     */
    public static StringBuilder getBuilder() {
	// Each thread gets one builder that is cleared on every call, so a caller must finish with it
	// before calling again on the same thread.
	if (builderCache == null) {
	    builderCache = new ThreadLocal<StringBuilder>();
	}
	StringBuilder builder = builderCache.get();
	if (builder == null) {
	    builder = new StringBuilder();
	    builderCache.set(builder);
	}
	builder.delete(0, builder.length());
	return builder;
    }

    private final static Pattern quotePattern = Pattern.compile("'");

    public static String escapeQuotes(String s) {
	if (s == null) {
	    return null;
	}
	Matcher matcher = quotePattern.matcher(s);
	// Doubles each single quote, e.g. O'Neil becomes O''Neil.
	return matcher.replaceAll("''");
    }

    /**
     * 获取缓存文件路径
     *
     * @return 缓存文件路径
     */
    public static String getCacheFilePath(Context context, String url) {
	Uri uri = Uri.parse(url);
	// Only the last path segment names the file, so URLs ending in the same segment share one
	// cache path.
	String segment = uri.getLastPathSegment();
	File cacheDir = context.getExternalCacheDir();
	if (cacheDir == null) {
	    cacheDir = new File(context.getFilesDir(), "cache");
	}
	// mkdir creates only the final directory, and its result is ignored.
	cacheDir.mkdir();
	return cacheDir.getPath() + "/" + segment;
    }

    /**
     * 获取缓存文件设备相对Uri
     *
     * @return 缓存文件相对Uri
     */
    public static Uri getCacheUri(Context context, String url) {
	return Uri.fromFile(new File(getCacheFilePath(context, url)));
    }

    public static boolean isBlank(String str) {
	return str == null || str.length() == 0 || str.trim().length() == 0;
    }

    private static float cachedScale = -1f;

    public static final int dpToPx(float dp, Context context) {
	// Adding 0.5 before truncating rounds the result: density 2.0 and 10.3 dp give 21.1, so 21 px.
	return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
