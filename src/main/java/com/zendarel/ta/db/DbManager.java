package com.zendarel.ta.db;

import com.zendarel.ta.common.display.ObjectCache;

/**
 * Lazily created singleton; the second null check inside the lock keeps two racing threads from
 * each building one.
 */
public class DbManager extends ObjectCache {

    private static volatile DbManager instance;

    private DbManager() {
        super();
    }

    public static DbManager getInstance() {
        if (instance == null)
            synchronized (DbManager.class) {
                if (instance == null)
                    instance = new DbManager();
            }
        return instance;
    }
}
