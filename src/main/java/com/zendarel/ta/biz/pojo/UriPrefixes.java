package com.zendarel.ta.biz.pojo;

/**
 * Uri 的各种 Scheme。
 */
public class UriPrefixes {
    /** Http Scheme */
    public static String httpPrefix = "http://";

    /** Https Scheme */
    public static String httpsPrefix = "https://";

    /** File Scheme */
    public static String filePrefix = "file://";

    /** Content Scheme */
    public static String contentPrefix = "content://";

    /** Assets Scheme */
    public static String assetsPrefix = "assets://";

    /** Drawable Scheme */
    public static String drawablePrefix = "drawable://";
}
