package com.zendarel.ta.lib.datadroid.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Builds the User-Agent header sent with every request: the package name and version of the
 * app, then the Android release and device.
 */
public final class UserAgents {

    private static String userAgent;

    private UserAgents() {
    }

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // the version stays empty
            }
            userAgent = context.getPackageName() + "/" + versionName + " (Linux; U; Android "
                    + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        }
        return userAgent;
    }
}
