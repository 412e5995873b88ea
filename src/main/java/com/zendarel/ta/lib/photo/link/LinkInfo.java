/*
 * Mutable holder for what was read from a linked page: a validity flag that starts false, title,
 * description, url, image url, cover url, source label, author, extra fields and a list of image
 * urls. Every string starts as "" and both collections start empty, so getters return non-null
 * values unless a setter was given null. The description accessors read and write the subtitle
 * field. Setters keep the references they are given, so the collections passed to setImages and
 * setExtras stay shared with the caller.
 */
package com.zendarel.ta.lib.photo.link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkInfo {
    private boolean valid = false; //是否是有效的链接信息

    private String title = "";
    private String subtitle = "";
    private String url = "";
    private String imageUrl = "";
    private String coverUrl = "";

    private String source = "";

    private String author = "";

    private HashMap<String, String> extras = new HashMap<String, String>();
    private List<String> images = new ArrayList<String>();

    private String[] urlPair = new String[2];

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.subtitle = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller show up in this object.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
