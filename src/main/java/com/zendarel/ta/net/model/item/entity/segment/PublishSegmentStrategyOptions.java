/*
 * Groups two int codes for the upload timing of segment publishing; the class holds no state.
 */
package com.zendarel.ta.net.model.item.entity.segment;

public final class PublishSegmentStrategyOptions {
    /**
     * 立即上传
     *
     */
    public static final int IMMEDIATELY = 0x0;
    /**
     * 等待wifi网络
     *
     */
    public static final int ONLY_WIFI = 0x1;

}
