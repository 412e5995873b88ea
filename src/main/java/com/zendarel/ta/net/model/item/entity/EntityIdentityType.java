/*
 * Seven int identity codes, 0 through 6; 0 is named INIT and the rest run consecutively from ADMIN
 * to OTHER.
 */
package com.zendarel.ta.net.model.item.entity;

public final class EntityIdentityType
{
	public static final int INIT					= 0;
	public static final int ADMIN					= 1;
	public static final int OWNER					= 2;
	public static final int OPEN_BROWSER			= 3;
	public static final int PRIVATE_BROWSER			= 4;
	public static final int BLACK_MEMBER			= 5;
	public static final int OTHER					= 6;
}
