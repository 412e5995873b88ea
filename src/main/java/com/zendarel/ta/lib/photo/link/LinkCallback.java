package com.zendarel.ta.lib.photo.link;

/**
 * Told when a link fetch starts, then given its LinkInfo (null when the page could not be read).
 */
public interface LinkCallback {
    public void onFetchStart();

    public void onDigestLoaded(LinkInfo info, boolean fromCache);
}
