package com.zendarel.ta.common.cache;

import android.util.LruCache;

import com.zendarel.ta.cache.RequestRecord;

class CacheSizer extends LruCache {
	final ExpiringCache cache;

	CacheSizer(ExpiringCache cache, int maxSize) {
		super(maxSize);
		this.cache = cache;
	}

	@Override
	protected int sizeOf(Object k, Object v) {
		return measure((String) k, (RequestRecord) v);
	}

	/**
	 * Each value weighs two units per character, so a 10-character value counts as 20 toward
	 * maxSize; a null value (a session field not set yet) weighs nothing.
	 */
	protected int measure(String k, RequestRecord v) {
		return v.type == null ? 0 : v.type.length() * 2;
	}
}
