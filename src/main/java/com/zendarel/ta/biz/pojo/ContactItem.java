/*
 * Holds one contact-list row: a kind code, friend and group slots, and flags that start visible
 * and unchecked.
 */
package com.zendarel.ta.biz.pojo;

import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.GroupWithMembers;

public class ContactItem {

	public int kind;
	public Friend friend;
	public GroupWithMembers group;
	public boolean visible = true;
	public boolean checked = false;

}
