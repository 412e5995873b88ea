/*
 * Two int codes for sorting entity labels by creation time (0) or latest use time (1).
 */
package com.zendarel.ta.net.model.item.entity;

public final class GetEntityLabelsSortType
{
	public static final int SORT_BY_CREATE_TIME		= 0;
	public static final int SORT_BY_LATEST_USED_TIME	= 1;
}
