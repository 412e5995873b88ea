/*
 * Thin static wrappers around one private SharedPreferences file named by PREF_CONFIG_KEY, shared
 * by every method here. Writers commit synchronously and return false only when the context is
 * null; the commit result itself is ignored. Readers and remove do not check the context, so a
 * null context throws. Missing keys read as "", false, 0 or 0L unless a default is passed.
 */
package com.zendarel.ta.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PrefsHelper，SharedPreferences工具类
 */
public class PrefsHelper {

    /**
     * Used as the preferences file name, not as a key inside it.
     */
    public static final String PREF_CONFIG_KEY = "pref_config_key";

    /**
     * 保存string到preferences中，同步提交
     * 
     * @param context
     * @param value
     * @param key
     * @return
     */
    public static boolean putString(Context context, String value, String key) {
        // Note the parameter order: value comes before key in every put method.
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes to disk on the calling thread before returning.
            editor.commit();
            result = true;
        }

        return result;
    }

    public static boolean putBoolean(Context context, boolean value, String key) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
            result = true;
        }
        return result;
    }

    public static boolean putInt(Context context, int value, String key) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
            result = true;
        }
        return result;
    }

    public static boolean putLong(Context context, long value, String key) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
            result = true;
        }
        return result;
    }

    /**
     * A missing key yields "", so a stored empty string cannot be told apart from an absent one.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static int getInt2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
        // Returns 0 for a missing key; use getInt3 when 0 is a meaningful stored value.
        return preferences.getInt(key, 0);
    }
    
    public static int getInt3(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static long getLong2(Context context, String key) {
        // Delegates to getLong3 with a default of 0L.
        return getLong3(context, key, 0l);
    }
    
    public static long getLong3(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    /**
     * Always returns true, whether or not the key existed.
     */
    public static boolean remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONFIG_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
        return true;
    }

}
