/*
 * Caches string values with an expiry in epoch seconds, both in a memory LruCache sized by
 * CacheSizer and, unless persist is false, in a CacheDao store. get tries memory first, then the
 * store, and tags results with priority 0 for memory hits and 1 for store loads. getValue uses
 * that tag to recheck store records and remove stale ones from both layers.
 */
package com.zendarel.ta.common.cache;

import android.util.LruCache;

import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.cache.RequestRecord;
import com.zendarel.ta.db.dao.CacheDao;
import com.zendarel.ta.lib.log.Logger;

/**
 * 基于时间过期的缓存
 */
public class ExpiringCache {
	private LruCache<String, RequestRecord> cache;
	CacheDao store = null;
	public String prefix = "cache_";

	public ExpiringCache(int maxSize) {
		// Smaller sizes are raised to 102400 units, which at two units per character is 51200
		// value characters.
		if (maxSize < 100 * 1024) {
			Logger.warn("Specified cache size is too small: " + maxSize
					+ ", use default: " + 100 * 1024);
			maxSize = 100 * 1024;
		}
		cache = new CacheSizer(this, maxSize);
		store = DbManager.getInstance().getOrCreate(CacheDao.class, true);
	}

	public void put(String key, String value, int seconds) {
		put(key, value, seconds, true);
	}

	public void put(String key, String value, int seconds, boolean persist) {
		long expireAt = System.currentTimeMillis() / 1000 + seconds;
		cache.put(key, new RequestRecord(value, expireAt, 0));
		if (persist) {
			store.saveCache(key, value, expireAt);
		}
	}

	public RequestRecord get(String key) {
		RequestRecord rt = cache.get(key);
		if (rt != null) {
			// uid holds the expiry: a record with uid 1060 is still returned at second 1060 and
			// dropped from 1061 on.
			if (rt.uid < System.currentTimeMillis() / 1000) {
				cache.remove(key);
				rt = null;
			}else
				rt.priority = 0;
		} else {
			rt = store.loadCache(key);
			if (rt != null) {
				// Expired store records are not promoted to memory but are still returned, so
				// getValue can delete them.
				if (rt.uid > System.currentTimeMillis() / 1000) {
					cache.put(key, rt);
				}
				rt.priority = 1;
			} else
				rt = null;
		}
		return rt;
	}

	public String getValue(String key) {
		RequestRecord rt = get(key);
		String v = null;
		if (rt != null) {
			if (rt.priority == 0) {
				v = rt.type;
			} else if (rt.uid < System.currentTimeMillis() / 1000) {
				remove(key);
			} else {
				v = rt.type;
			}
		}
		return v;
	}

	public boolean remove(String key) {
		boolean rt = false;
		if (key != null) {
			cache.remove(key);
			store.removeCache(key);
			rt = true;
		}
		return rt;
	}

	public String getKey(String s) {
		return prefix + s;
	}
}
