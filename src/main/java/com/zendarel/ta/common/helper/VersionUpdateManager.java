/*
 * Checks the server for a newer app version and decides whether to show an upgrade dialog. init
 * stores a Context and sends the version request; onRequestFinished, for request type 20001,
 * caches the returned profile in preferences, posts HAS_NEW_VERSION when its code is above the
 * installed one, and then calls showUpdateDialog. shouldShowUpdate decides from preferences alone:
 * the cached profile, an ignored code, and a cancelled code with its time in seconds. The dialog's
 * three buttons write these records back, so the next decision reflects the user's choice.
 */
package com.zendarel.ta.common.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.prefs.PrefsHelper;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.model.item.version.VersionProfile;

public class VersionUpdateManager implements RequestManager.RequestListener {

    private VersionUpdateManager() {
    }

    protected static VersionUpdateManager instance;

    public static synchronized VersionUpdateManager getInstance() {
        if (instance == null) instance = new VersionUpdateManager();
        return instance;
    }

    /**
     * Set by init and used by showUpdateDialog and UpgradeClickListener, so init must run before
     * either of them.
     */
    Context context;

    public void init(Context context) {
        this.context = context;
        // The response arrives in onRequestFinished, since this object is the listener.
        RequestHub.getInstance(MyApplication.getInstance()).execute(ApiRequests.getVersionUpdate(), this);
    }

    /**
     * Returns null when the stored code is not positive; if reading the strings throws, the
     * profile is still returned with its code set.
     */
    public static VersionProfile getCachedVersion() {
        VersionProfile ret = null;
        int savedVersionCode = PrefsHelper.getInt2(MyApplication.getInstance(), "pref_key_cur_version_code");
        if (savedVersionCode > 0) {
            VersionProfile profile = new VersionProfile();
            profile.code = savedVersionCode;
            try {
                profile.codeBrief = PrefsHelper.getString2(MyApplication.getInstance(), "pref_key_cur_version_brief");
                profile.description = PrefsHelper.getString2(MyApplication.getInstance(), "pref_key_cur_version_desc");
                profile.downloadURL = PrefsHelper.getString2(MyApplication.getInstance(), "pref_key_cur_version_download_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = profile;
        }
        return ret;
    }

    /**
     * A null profile removes all four keys instead of storing anything.
     */
    public static void saveCachedVersion(VersionProfile profile) {
        if (profile != null) {
            PrefsHelper.putInt(MyApplication.getInstance(), profile.code,
                    "pref_key_cur_version_code");
            try {
                PrefsHelper.putString(MyApplication.getInstance(), profile.codeBrief, "pref_key_cur_version_brief");
                PrefsHelper.putString(MyApplication.getInstance(), profile.description, "pref_key_cur_version_desc");
                PrefsHelper.putString(MyApplication.getInstance(), profile.downloadURL, "pref_key_cur_version_download_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PrefsHelper.remove(MyApplication.getInstance(), "pref_key_cur_version_code");
            PrefsHelper.remove(MyApplication.getInstance(), "pref_key_cur_version_brief");
            PrefsHelper.remove(MyApplication.getInstance(), "pref_key_cur_version_desc");
            PrefsHelper.remove(MyApplication.getInstance(), "pref_key_cur_version_download_url");
        }
    }

    public static int getIgnoredVersionCode() {
        return PrefsHelper.getInt2(MyApplication.getInstance(),
                "pref_key_ignore_version_code");
    }

    /**
     * shouldShowUpdate hides the dialog while this equals the cached code; 0 clears it.
     */
    public static void saveIgnoredVersionCode(int versionCode) {
        PrefsHelper.putInt(MyApplication.getInstance(), versionCode,
                "pref_key_ignore_version_code");
    }

    public static int getCancelledVersionCode() {
        return PrefsHelper.getInt2(MyApplication.getInstance(),
                "pref_key_cancel_version_code");
    }

    public static long getCancelledVersionTime() {
        return PrefsHelper.getLong2(MyApplication.getInstance(),
                "pref_key_cancel_version_time");
    }

    /**
     * The time in seconds is written only for a positive code; storing 0 keeps the old time, which
     * the check then ignores because it needs a positive code.
     */
    public static void saveCancelledVersion(int versionCode) {
        PrefsHelper.putInt(MyApplication.getInstance(), versionCode,
                "pref_key_cancel_version_code");
        if (versionCode > 0) {
            PrefsHelper.putLong(MyApplication.getInstance(), System.currentTimeMillis() / 1000L,
                    "pref_key_cancel_version_time");
        }
    }

    /**
     * When this returns true it also resets the cancelled and ignored codes to 0.
     */
    public static boolean shouldShowUpdate() {
        boolean ret = false;
        VersionProfile cachedVersion = getCachedVersion();
        if (cachedVersion != null) {
            // getAppVersionCode returns -1 on failure, so any positive cached code then counts as
            // newer.
            if (cachedVersion.code > getAppVersionCode(MyApplication.getInstance())) {
                // do/while(false) lets each break jump straight to returning false.
                do {
                    int ignoredVersionCode = getIgnoredVersionCode();
                    if (ignoredVersionCode > 0 && ignoredVersionCode == cachedVersion.code) {
                        break; // ignored current version, so don't update now!
                    }

                    int cancelledVersionCode = getCancelledVersionCode();
                    long cancelledVersionTime = getCancelledVersionTime();
                    long nowInSeconds = System.currentTimeMillis() / 1000L;
                    // Example: cached and cancelled code 12, cancelled at time T; at T+3600 the
                    // gap is under 86400 and the dialog stays hidden, while at T+90000 it shows
                    // again.
                    if (cancelledVersionCode > 0 && cancelledVersionCode == cachedVersion.code
                            && (nowInSeconds - cancelledVersionTime < 86400L)) {
                        break;
                    }

                    // note: better to reset cancelled version/time and ignored version code here;
                    saveCancelledVersion(0);
                    saveIgnoredVersionCode(0);

                    ret = true;
                } while (false);
            }
        }
        return ret;
    }

    /**
     * Re-reads the cached profile after the check; the title formats codeBrief into the string
     * resource, and the message is the description.
     */
    public void showUpdateDialog() {
        if (shouldShowUpdate()) {
            VersionProfile cachedVersion = getCachedVersion();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(String.format(context.getString(R.string.dialog_title_new_version),
                    cachedVersion.codeBrief));
            builder.setMessage(cachedVersion.description);
            builder.setPositiveButton(context.getString(R.string.dialog_button_upgrade),
                    new UpgradeClickListener(this, cachedVersion));
            builder.setNegativeButton(context.getString(R.string.dialog_button_cancel),
                    new CancelClickListener(this, cachedVersion));
            builder.setNeutralButton(context.getString(R.string.dialog_button_ignore),
                    new IgnoreClickListener(this, cachedVersion));

            Dialog d = builder.create();
            d.show();
        }
    }

    /**
     * Returns -1 when the package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        int ret = -1;
        String pkgName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            ret = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns an empty string when the package info cannot be read.
     */
    public static String getAppVersionName(Context context) {
        String ret = "";
        String pkgName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            ret = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        // Only request type 20001 is handled; any other type is ignored.
        switch (request.getRequestType()) {
            case 20001:
                VersionProfile newVersion = data.getParcelable("version_profile");
                if (newVersion != null) {

                    VersionProfile cachedVersion = getCachedVersion();
                    if (cachedVersion != null) {
                        // A profile with the same code as the cached one leaves the stored brief,
                        // description and URL unchanged.
                        if (cachedVersion.code != newVersion.code) {
                            saveCachedVersion(newVersion); // new version fetched, update cache;
                        }
                    } else {
                        saveCachedVersion(newVersion); // new version fetched, update cache;
                    }

                    int appVersionCode = getAppVersionCode(MyApplication.getInstance());
                    // The event depends only on the fetched code against the installed one, not on
                    // the ignored or cancelled records.
                    if (newVersion.code > appVersionCode) {
                        // new version exists, post event
                        MessagePump.getInstance().post(Message2.MessageType.HAS_NEW_VERSION, (Bundle) null);
                    }
                }
                // Runs even when no profile came back, and then decides from whatever is cached.
                showUpdateDialog();
                break;
        }
    }

    /**
     * Errors leave preferences as they were, so a later showUpdateDialog still works from the last
     * cached profile.
     */
    @Override
    public void onRequestError(Request request, Bundle data, int progress, int total) {
    }
}
