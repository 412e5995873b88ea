/*
 * Three int codes, 1 to 3, for an entity's not-followed, followed or planted status.
 */
package com.zendarel.ta.net.model.item.entity;

public final class EntityCloseStatusType
{
	public static final int NOT_FOLLOWED	= 1;
	public static final int FOLLOWED 		= 2;
	public static final int PLANTED 		= 3;
}
