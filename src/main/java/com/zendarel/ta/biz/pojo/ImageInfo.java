/*
 * Bundles an image title with a count, a width and a height, all set through the constructor.
 */
package com.zendarel.ta.biz.pojo;

public class ImageInfo {
    public String title;
    public int count;
    public int width;
    public int height;

    public ImageInfo(String title, int count, int width, int height) {
        this.title = title;
        this.count = count;
        this.width = width;
        this.height = height;
    }
}
