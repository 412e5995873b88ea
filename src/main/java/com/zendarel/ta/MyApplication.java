package com.zendarel.ta;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.biz.activity.LockActivity;
import com.zendarel.ta.biz.app.AppInitializer;
import com.zendarel.ta.biz.provider.TreeBackgroundProvider;
import com.zendarel.ta.biz.provider.TreeMatchProvider;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.common.cache.ExpiringCache;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.LockPrefs;

public class MyApplication extends Application {

    private static MyApplication instance = null;
    private static ExpiringCache imageCache = null;
    private static boolean foreground = false;
    private static long pausedAt = 0L;
    private static boolean lockPending = false;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AppInitializer.init(this.getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warn("Received onLowOnMemory warning. Cleaning image cache...");
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Built on first use; 200 * 1024 = 204800 is passed as the cache's capacity.
     */
    public ExpiringCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ExpiringCache(200 * 1024);
        }
        return imageCache;
    }

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * Must be paired with onPause, because pausedAt drives every time check here. pausedAt starts
     * at 0, so the first resume passes both the 30 s and the 1 s checks.
     */
    public static void onResume() {
        foreground = true;
        long now = System.currentTimeMillis();
        // show the lock screen when a lock key is set and the app was in background for over 30 seconds
        if (!TextUtils.isEmpty(LockPrefs.getLockKey(getInstance()))
                && now - pausedAt > 30 * 1000
                && SessionManager.getInstance().isSessionValid()
                && !isLockPending()) {
            // Set before starting LockActivity so later resumes don't stack more lock screens. It
            // stays set until setLockPending(false) is called.
            MyApplication.setLockPending(true);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(MyApplication.getInstance(), LockActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("lock_mode", 4);
            MyApplication.getInstance().startActivity(i);
        }

        // Refetches related entities only after a pause longer than 1000 ms.
        if (SessionManager.getInstance().isSessionValid()
                && now - pausedAt > 1000) {
            RelatedEntityProvider.getInstance().fetchEntityList();
        }

        // The background and match providers refresh only while they have no matched size.
        if (TreeBackgroundProvider.getInstance(getInstance()).getMatchWh().length() == 0) {
            TreeBackgroundProvider.getInstance(getInstance()).refresh();
        }

        if (TreeMatchProvider.getInstance(getInstance()).getMatchWh().length() == 0) {
            TreeMatchProvider.getInstance(getInstance()).refresh();
        }
    }

    public static void onPause() {
        foreground = false;
        pausedAt = System.currentTimeMillis();
    }

    public static void setLockPending(boolean lockPending) {
        MyApplication.lockPending = lockPending;
    }

    private static boolean isLockPending() {
        return lockPending;
    }
}
