package com.zendarel.ta.lib.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendarel.ta.lib.util.ImageLoaderHelper;

/**
 * Image display for MediaLinkView; the work is ImageLoaderHelper's.
 */
public class ImageDisplayUtils {

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoaderHelper.displayImage(url, imageView, options);
    }
}
