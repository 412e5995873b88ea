/*
 * Plain holder for a request's type string, user id and priority, all public and mutable.
 */
package com.zendarel.ta.cache;

public class RequestRecord {
	public String type;
	public long uid;
	public int priority = -1;
	
	public RequestRecord(String type, long uid, int priority) {
		super();
		this.type = type;
		this.uid = uid;
		this.priority = priority;
	}
	
}
