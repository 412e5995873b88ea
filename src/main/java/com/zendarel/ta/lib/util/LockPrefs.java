package com.zendarel.ta.lib.util;

import android.content.Context;

import com.zendarel.ta.prefs.PrefsHelper;

/**
 * The stored gesture lock pattern and the count of wrong drawings still allowed, kept in the app
 * preferences.
 */
public class LockPrefs {

    /** Wrong drawings allowed before the lock is dropped and the user logged out. */
    public static final int MAX_RETRY_COUNT = 5;

    private static final String KEY_LOCK = "pref_key_lock_key";
    private static final String KEY_RETRY_COUNT = "pref_key_lock_retry_count";

    /**
     * A null key removes the lock.
     */
    public static void setLockKey(Context context, String lockKey) {
        if (lockKey == null) {
            PrefsHelper.remove(context, KEY_LOCK);
        } else {
            PrefsHelper.putString(context, lockKey, KEY_LOCK);
        }
    }

    /**
     * "" when no lock is set.
     */
    public static String getLockKey(Context context) {
        return PrefsHelper.getString2(context, KEY_LOCK);
    }

    public static int getRemainRetryCount(Context context) {
        return PrefsHelper.getInt3(context, KEY_RETRY_COUNT, MAX_RETRY_COUNT);
    }

    public static void setRemainRetryCount(Context context, int count) {
        PrefsHelper.putInt(context, count, KEY_RETRY_COUNT);
    }

    public static void resetRetryCount(Context context) {
        setRemainRetryCount(context, MAX_RETRY_COUNT);
    }
}
