/*
 * Integer codes that tell the recommendation board kinds apart.
 */
package com.zendarel.ta.net.model.item.recommend;

public final class RecommendBoardType {
    
    /**他们*/
    public static final int THEY = 1;
    /**文化*/
    public static final int CULTURAL = 2;
}
