package com.zendarel.ta.net.model.item.user;

/**
 * 用户关联实体的过滤类型
 */
public final class UserRelatedEntityFilterType {

    /**
     * 全部实体的关联列表
     */

    public static final int ALL = 0;
    /**
     * 用户发布的实体
     */
    public static final int CREATOR = 1;

    /**
     * 用户关注的实体
     */
    public static final int PICKED = 2;
    /**
     * 用户放弃关注的实体
     */
    public static final int ABANDONED = 3;

}
