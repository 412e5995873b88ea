package com.zendarel.ta.lib.photo.link;

/**
 * Receives the outcome of parsing a link: either no link, or a LinkInfo.
 */
public interface LinkCallback {
    public void onNoLink();

    public void onLinkParsed(LinkInfo info, boolean needCache);
}
