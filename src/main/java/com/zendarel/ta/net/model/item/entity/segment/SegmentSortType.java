package com.zendarel.ta.net.model.item.entity.segment;

public final class SegmentSortType {
    /** Order by create time in descending order. */
    public static final int DESC_ORDER_BY_CREATE_TIME = 0;
    /** Order by create time in ascending order. */
    public static final int ASC_ORDER_BY_CREATE_TIME = 1;
}
