/*
 * Holds one user search hit together with a title, paging offset, limit, total and hasMore flag.
 */
package com.zendarel.ta.biz.pojo;

import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

/**
 * 包含用户搜索结果的 POJO 类。
 */
public class UserSearchResult {
    public String title;
    public boolean hasMore;
    public int offset;
    public int limit;
    public int total;
    public UserSimpleProfile user;
}
