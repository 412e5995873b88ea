/*
 * Holds int codes 0 to 3 that name which set of entities a search covers: visible, own, open or
 * publishable.
 */
package com.zendarel.ta.net.model.item.search;

public final class SearchEntityScopeType {
    /**
     * 搜索用户可见的实体
     */
    public static final int VISIBLE = 0;
    /**
     * 搜索用户自己的实体
     */
    public static final int OWN = 1;

    /**
     * 搜索用户希望开放的实体
     */
    public static final int OPEN = 2;

    /**
     * 搜索用户可发布的实体
     */
    public static final int PUBLISHABLE = 3;
}
