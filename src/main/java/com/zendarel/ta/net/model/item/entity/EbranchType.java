/*
 * Four int codes, 1 to 4, naming kinds of branch.
 */
package com.zendarel.ta.net.model.item.entity;

public final class EbranchType
{
	public static final int FAMILY	= 1;
	public static final int SELF	= 2;
	public static final int LOVE	= 3;
	public static final int FRIENDSHIP	= 4;
}
