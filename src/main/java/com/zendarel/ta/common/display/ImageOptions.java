/*
 * Supplies Universal Image Loader display presets; each is built on first request and then reused
 * from a static field. All of them enable memory and disk caching and EXIF orientation. All except
 * getHeaderSampledOptions delay loading by maxSize milliseconds. They differ in placeholders, view
 * reset, scaling and bitmap format. Three header presets also give the downloader a User-Agent
 * header and the session's id and uid, read when the preset is built.
 */
package com.zendarel.ta.common.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.model.Session;

import java.util.HashMap;
import java.util.Map;

public class ImageOptions {
    /**
     * Null means not built yet; for the three header presets it can also mean resetHeaderOptions
     * cleared them.
     */
    static DisplayImageOptions defaultOptions;
    static DisplayImageOptions thumbOptions;
    static DisplayImageOptions listOptions;
    static DisplayImageOptions centerCropOptions;
    static DisplayImageOptions fadeOptions;
    static DisplayImageOptions headerOptions;
	static DisplayImageOptions headerSampledOptions;
    static DisplayImageOptions rgbOptions;
    static DisplayImageOptions plainOptions;
    static DisplayImageOptions headerResizeOptions;

    /**
     * Passed as the delay before loading, 100 ms, by every preset except the sampled header one.
     */
    private static int maxSize = 100;

	/**
	 * default_loading shows both while loading and on failure.
	 */
	public static DisplayImageOptions getDefaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.default_loading)
					.showImageOnLoading(R.drawable.default_loading)
					.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
					.delayBeforeLoading(maxSize)
					.build();
		}
		return defaultOptions;
	}

    /**
     * Has no placeholder while loading; failures show default_loading.
     */
    public static DisplayImageOptions getThumbOptions() {
        if (thumbOptions == null) {
            thumbOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.default_loading)
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(maxSize)
                    .build();
        }
        return thumbOptions;
    }

    /**
     * Uses the same settings as getThumbOptions in a separate cached instance.
     */
    public static DisplayImageOptions getListOptions() {
        if (listOptions == null) {
            listOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.default_loading)
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(maxSize)
                    .build();
        }
        return listOptions;
    }

    /**
     * Uses the same settings as getDefaultOptions in a separate cached instance; no displayer or
     * scale type is set.
     */
    public static DisplayImageOptions getCenterCropOptions() {
        if (centerCropOptions == null) {
            centerCropOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.default_loading)
                    .showImageOnFail(R.drawable.default_loading)
                    .delayBeforeLoading(maxSize)
                    .build();
        }
        return centerCropOptions;
    }

    /**
     * Also uses the default settings, cached separately; no displayer is set.
     */
    public static DisplayImageOptions getFadeOptions() {
        if (fadeOptions == null) {
            fadeOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.default_loading)
                    .showImageOnFail(R.drawable.default_loading)
                    .delayBeforeLoading(maxSize)
                    .build();
        }
        return fadeOptions;
    }

    /**
     * The extra map reaches the downloader through extraForDownloader. Key "header" holds the
     * User-Agent, and key "parameters" holds session_id and uid taken from SessionManager at build
     * time. resetViewBeforeLoading clears the view first. The gray background color shows while
     * loading and for an empty URI.
     */
    public static DisplayImageOptions getHeaderOptions() {
        if (headerOptions == null) {
            Map<String, Map<String, String>> extra = new HashMap<String, Map<String, String>>(0);
            Map<String, String> header = new HashMap<String, String>(0);
            header.put("User-Agent", com.zendarel.ta.lib.datadroid.network.UserAgents.getUserAgent(MyApplication.getInstance()));
            extra.put("header", header);

            Map<String, String> parameters = new HashMap<String, String>(0);
            Session session = SessionManager.getInstance().getSession();
            parameters.put("session_id", session.sessionId);
            parameters.put("uid", String.valueOf(session.uid));
            extra.put("parameters", parameters);

            headerOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .resetViewBeforeLoading(true)
                            .extraForDownloader(extra)
                            .showImageOnLoading(R.color.gray_bg_color)
                            .showImageForEmptyUri(R.color.gray_bg_color)
                            .showImageOnFail(R.drawable.default_loading)
                            .delayBeforeLoading(maxSize)
                            .build();
        }
        return headerOptions;
    }
	
	/**
	 * Uses the same downloader extras as getHeaderOptions, but decodes with IN_SAMPLE_INT, which
	 * subsamples by a whole-number factor. It has no loading delay and no view reset, and shows
	 * black while loading.
	 */
	public static DisplayImageOptions getHeaderSampledOptions() {
        if (headerSampledOptions == null) {
        	Map<String, Map<String, String>> extra = new HashMap<String, Map<String, String>>(0);
        	Map<String, String> header = new HashMap<String, String>(0);
        	header.put("User-Agent", com.zendarel.ta.lib.datadroid.network.UserAgents.getUserAgent(MyApplication.getInstance()));
    		extra.put("header", header);
    		
    		Map<String, String> parameters = new HashMap<String, String>(0);
    		Session session = SessionManager.getInstance().getSession();
    		parameters.put("session_id", session.sessionId);
    		parameters.put("uid", String.valueOf(session.uid));
    		extra.put("parameters", parameters);
    		
            headerSampledOptions = new DisplayImageOptions.Builder()
			            		   .considerExifParams(true)
			            		   .extraForDownloader(extra)
			                       .cacheInMemory(true).cacheOnDisk(true)
			                       .showImageOnLoading(R.color.black_color)
			                       .showImageForEmptyUri(R.drawable.default_loading)
			                       .showImageOnFail(R.drawable.default_loading)
			                       .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			                       .build();
        }
        return headerSampledOptions;
	}

    /**
     * Drops the three presets that hold session values, so the next getter call rebuilds them from
     * the current session and User-Agent. Other presets are kept.
     */
    public static void resetHeaderOptions() {
        headerOptions = null;
        headerSampledOptions = null;
        headerResizeOptions = null;
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha, so a
     * 1000x1000 image needs about 2 MB instead of 4 MB. It is combined with integer subsampling.
     * SimpleBitmapDisplayer sets the bitmap without animation.
     */
    public static DisplayImageOptions getRgbOptions() {
        if (rgbOptions == null) {
            rgbOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.color.gray_bg_color)
                    .showImageForEmptyUri(R.drawable.default_loading)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .delayBeforeLoading(maxSize)
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return rgbOptions;
    }

    /**
     * Sets no placeholder images for loading, empty URI or failure.
     */
    public static DisplayImageOptions getPlainOptions() {
        if (plainOptions == null) {
            plainOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(maxSize)
                    .build();
        }
        return plainOptions;
    }

    /**
     * Uses the same downloader extras and view reset as getHeaderOptions, but with no placeholder
     * images and no scale type set.
     */
    public static DisplayImageOptions getHeaderResizeOptions() {
        if (headerResizeOptions == null) {
            Map<String, Map<String, String>> extra = new HashMap<String, Map<String, String>>(0);
            Map<String, String> header = new HashMap<String, String>(0);
            header.put("User-Agent", com.zendarel.ta.lib.datadroid.network.UserAgents.getUserAgent(MyApplication.getInstance()));
            extra.put("header", header);
    
            Map<String, String> parameters = new HashMap<String, String>(0);
            Session session = SessionManager.getInstance().getSession();
            parameters.put("session_id", session.sessionId);
            parameters.put("uid", String.valueOf(session.uid));
            extra.put("parameters", parameters);
            
            headerResizeOptions = new DisplayImageOptions.Builder()
            								.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            								.resetViewBeforeLoading(true)
            								.extraForDownloader(extra)
            								.delayBeforeLoading(maxSize)
            								.build();
        }
        return headerResizeOptions;
    }

}
