/*
 * Two-level store for cached replies: an LruCache maps each group number, as a string, to a
 * HashMap from key to RequestRecord, and a CacheDao table holds entries on disk. put writes memory
 * and, when asked, disk; get tries memory first, then disk, copying unexpired disk rows back into
 * memory. In records built here, type holds the content, uid the expiry in epoch seconds, and get
 * sets priority to 0 for a memory hit and 1 for a database hit.
 */
package com.zendarel.ta.net.cache;

import android.util.LruCache;

import com.zendarel.ta.cache.RequestRecord;
import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.db.dao.CacheDao;
import com.zendarel.ta.lib.log.Logger;

import java.util.HashMap;

public class ResponseCache {

    private LruCache<String, HashMap<String, RequestRecord>> memoryCache;
    /**
     * Static and mutable, so setKeyPrefix changes the prefix for every instance and for every key
     * built after the call.
     */
    public static String keyPrefix = "droid_cache_";
    CacheDao diskCache = null;


    /**
     * 参数必须大于100k
     *
     * @param size 缓存大小
     */
    public ResponseCache(int size) {
        // For example a size of 50000 is raised to 102400, while 204800 is kept.
        if (size < 102400) {
            Logger.warn(
                    "Specified cache size is too small: " + size
                            + ", use default: 102400");
            size = 102400;
        }
        memoryCache = new LruCache<>(size);
        diskCache = DbManager.getInstance().getOrCreate(CacheDao.class, true);
    }

    /**
     * 配置缓存key的前缀
     *
     * @param keyPrefix the keyPrefix to set
     */
    public static void setKeyPrefix(String keyPrefix) {
        ResponseCache.keyPrefix = keyPrefix;
    }

    /**
     * Stores the content in memory, and in the database if storage is set.
     */
    public void put(String key, String content, int expireSeconds, int requestHash, boolean storage) {
        // Expiry is absolute epoch seconds: with expireSeconds 60 at time 1000 s the record
        // expires at 1060.
        long expireAt = System.currentTimeMillis() / 1000 + expireSeconds;

        putMemory(key, content, expireAt, requestHash);

        if (storage) {
            diskCache.saveCacheInGroup(key, content, expireAt, requestHash);
        }
    }

    public RequestRecord get(String key, int requestHash) {
        RequestRecord record = null;

        record = getMemory(key, requestHash);
        if (record != null) {
            // A memory entry past its expiry is removed from its group and returned as a miss; the
            // disk is not consulted in the same call.
            if (record.uid < System.currentTimeMillis() / 1000) {
                HashMap<String, RequestRecord> group = memoryCache.get(String.valueOf(requestHash));
                if (group != null) {
                    group.remove(key);
                }
                record = null;
            } else {
                record.priority = 0; // In memory cache
            }
        } else {

            // Disk rows are returned even when expired, so a caller can serve stale content; only
            // unexpired rows are copied into memory.
            record = diskCache.loadCache(key);
            if (record != null) {
                if (record.uid > System.currentTimeMillis() / 1000) {
                    putMemory(key, record.type, record.uid, requestHash);
                }
                record.priority = 1; // stored in dbcache
            }
        }

        return record;
    }

    public boolean removeRequest(int requestHash) {
        memoryCache.remove(String.valueOf(requestHash));
        diskCache.removeGroup(requestHash);
        return true;
    }

    public boolean removeEntry(String key, int requestHash) {
        // This drops the whole memory group of requestHash, but only the one keyed row on disk.
        memoryCache.remove(String.valueOf(requestHash));
        diskCache.removeCacheInGroup(key, requestHash);
        return true;
    }

    public boolean removeExpired() {
        return diskCache.removeExpired(604800) > 0;
    }

    public boolean clearAll() {
        memoryCache.evictAll();
        return diskCache.clearCache() > 0;
    }

    public static String prefixedKey(String url) {
        return keyPrefix + url;
    }

    private void putMemory(String key, String content, long expireAt, int requestHash) {
        // A group is created when none exists; putting it back also marks it as most recently used
        // in the LruCache.
        HashMap<String, RequestRecord> record = memoryCache.get(String.valueOf(requestHash));
        if (record != null) {
            record.put(key, new RequestRecord(content, expireAt, 0));
        } else {
            record = new HashMap<>(0);
            record.put(key, new RequestRecord(content, expireAt, 0));
        }

        memoryCache.put(String.valueOf(requestHash), record);
    }

    private RequestRecord getMemory(String key, int requestHash) {
        HashMap<String, RequestRecord> record = memoryCache.get(String.valueOf(requestHash));

        RequestRecord requestRecord = null;
        if (record != null) {
            requestRecord = record.get(key);
        }
        return requestRecord;
    }
}
