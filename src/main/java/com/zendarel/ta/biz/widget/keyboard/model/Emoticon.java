package com.zendarel.ta.biz.widget.keyboard.model;

/**
 * One emoticon of the keyboard: its icon (a path with an IconSource scheme), the text it puts
 * into the input, and its type (2: shown with a text label).
 */
public class Emoticon {

    private final long type;
    private final String iconPath;
    private final String content;

    public Emoticon(long type, String iconPath, String content) {
        this.type = type;
        this.iconPath = iconPath;
        this.content = content;
    }

    public long getType() {
        return type;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getContent() {
        return content;
    }
}
