/*
 * Holds the id and name fields that the theme subclasses parse and parcel.
 */
package com.zendarel.ta.net.model.item.image;

public class BaseTheme {

    /** 主题ID */
    public String id;
    /** 主题名称 */
    public String name;

}
