/*
 * Lets an object report which kind of media link it represents.
 */
package com.zendarel.ta.biz.link;

public interface MediaLinkable {
    String getMediaLinkType();
}
