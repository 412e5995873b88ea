/*
 * Wraps PrefsHelper boolean storage for three app flags: login state, whether the index guide was
 * shown, and whether a new version is known. Each setter and getter pair shares one key string, so
 * renaming a key in one method means renaming it in the other.
 */
package com.zendarel.ta.biz.prefs;

import android.content.Context;

import com.zendarel.ta.prefs.PrefsHelper;

public class AppPreferences {
    public static void setLoggedIn(Context context, boolean value) {
        // PrefsHelper.putBoolean takes the value before the key.
        PrefsHelper.putBoolean(context, value, "app_has_login_key");
    }

    public static boolean isLoggedIn(Context context) {
        return PrefsHelper.getBoolean2(context, "app_has_login_key");
    }

    public static void setGuideIndexShown(Context context, boolean value) {
        PrefsHelper.putBoolean(context, value, "app_has_guide_index_entity_key");
    }

    public static boolean isGuideIndexShown(Context context) {
        return PrefsHelper.getBoolean2(context, "app_has_guide_index_entity_key");
    }

    public static void setKnownNewVersion(Context context, boolean value) {
        PrefsHelper.putBoolean(context, value, "app_has_known_new_version");
    }

    public static boolean isKnownNewVersion(Context context) {
        return PrefsHelper.getBoolean2(context, "app_has_known_new_version");
    }
}
