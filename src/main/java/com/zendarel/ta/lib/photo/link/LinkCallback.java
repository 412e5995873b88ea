package com.zendarel.ta.lib.photo.link;

/**
 * Receives the outcome of parsing a link: either no link, or a LinkInfo.
 */
public interface LinkCallback {
    public void onFetchStart();

    public void onDigestLoaded(LinkInfo info, boolean fromCache);
}
