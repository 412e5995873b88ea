package com.zendarel.ta.cache;

/**
 * One row of the "request" table: a request stored until it is sent (see RequestDao).
 */
public class CacheEntry {
    /** the row id, the stored request's hashCode */
    public int requestId;
    public long uid;
    /** request type and owner id, e.g. "15001_42" */
    public String type;
    public int requestState;
    public int reason;
    public int priority;
    public int retryCount;
    /** the request, serialized by RequestSerializer */
    public byte[] data;
    public long createTime;
    public long expiryTime;

    public CacheEntry(int requestId, long uid, String type, int requestState, int reason, int priority,
                      int retryCount, byte[] data, long createTime, long expiryTime) {
        this.requestId = requestId;
        this.uid = uid;
        this.type = type;
        this.requestState = requestState;
        this.reason = reason;
        this.priority = priority;
        this.retryCount = retryCount;
        this.data = data;
        this.createTime = createTime;
        this.expiryTime = expiryTime;
    }
}
