/*
 * Sets up process-wide services when the app starts: the crash handler, Umeng analytics, ShareSDK,
 * Umeng push and, with debug logging on, StrictMode. It then resends pending segment requests,
 * starts network monitoring and configures the image loader, but only in the main process. init
 * runs these steps in a fixed order. Push setup lives in initPush, which keeps the PushAgent in a
 * static field. The main-process check compares running process names and pids and caches a true
 * result in a static flag.
 */
package com.zendarel.ta.biz.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StrictMode;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.common.crash.CrashHandler;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.net.service.UmengPushService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.List;

public class AppInitializer {

    /**
     * Cache for isMainProcess. Once it is true, later calls return at once. A false value is
     * worked out again on every call.
     */
    public static boolean mainProcess;

    /**
     * Set by initPush and null until it has run. Each call to initPush replaces it.
     */
    public static PushAgent pushAgent;

    /**
     * Runs every step in sequence on the calling thread. The process check comes last, so
     * analytics, sharing, push and StrictMode are set up in every process of the app; only the
     * remaining steps are limited to the main process.
     */
    public static void init(Context context) {
        // load crash handler
        CrashHandler.init(context);

        com.umeng.analytics.AnalyticsConfig.setChannel(context.getString(R.string.umeng_channel));
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        // The session continuation window is 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
        MobclickAgent.setSessionContinueMillis(30 * 60 * 1000L);
        MobclickAgent.updateOnlineConfig(context);

        //分享
        if (context != null) {
            ShareSDK.initSDK(context);
        }

        // push
        initPush(context);

        // strict mode
        if (Logger.isDebugEnabled()) {
            // The thread policy logs network access made on the calling thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork()
                    .penaltyLog()
                    .build());

            // The VM policy logs leaked SQLite objects and then kills the process (penaltyDeath),
            // so a leak ends a debug run.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

        if (isMainProcess(context)) {
            SegmentPublisher.getInstance().resendPendingRequests();

            NetworkStateMonitor.init(context);

            // disk cache
            File cacheDir = StorageUtils.getCacheDirectory(context);
            // Passed as the reserve directory of the disk cache below.
            File reserveCacheDir = StorageUtils.getIndividualCacheDirectory(context);
            // memory cache
            com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache = com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createMemoryCache(context, 0);

            // Both caches drop entries older than 7 * 24 * 60 * 60 = 604,800 seconds, which is 7
            // days. The disk cache is also capped at 1000 files and 50 * 1024 * 1024 = 52,428,800
            // bytes. Passing size 0 to createMemoryCache makes the library derive the memory size
            // from the app's memory class. Only one decoded size of each image is kept in memory.
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                    .denyCacheImageMultipleSizesInMemory()
                    .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context))
                    .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(Logger.isDebugEnabled()))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache(memoryCache, 7 * 24 * 60 * 60L))
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache(cacheDir, reserveCacheDir, 7 * 24 * 60 * 60L))
                    .diskCacheFileCount(1000)
                    .diskCacheSize(50 * 1024 * 1024)
                    .build();

            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Called from init in every process. It registers two handlers: PushNotificationHandler
     * receives custom messages, and NotificationClickHandler receives notification taps.
     */
    public static void initPush(Context context) {
        pushAgent = PushAgent.getInstance(context);
        pushAgent.setDebugMode(false);

        // 设置umeng inner服务
        pushAgent.setPushIntentServiceClass(UmengPushService.class);

        PushNotificationHandler notificationHandler = new PushNotificationHandler();
        pushAgent.setMessageHandler(notificationHandler);

        NotificationClickHandler clickHandler = new NotificationClickHandler();
        pushAgent.setNotificationClickHandler(clickHandler);
    }

    /**
     * 判断该进程是否是主进程。
     *
     * @param context the context
     * @return true if main process, false if not
     */
    private static boolean isMainProcess(Context context) {
        if (mainProcess) {
            return mainProcess;
        }
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // A match needs the process name "com.zendarel.ta" and this pid. If no listed process has
        // that name, mainProcess keeps its previous value.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Example: if the entry named com.zendarel.ta has pid 1234 and myPid() is 1234, the
            // result is true. In another process of the app myPid() differs, so it is false.
            if (info.processName.equals("com.zendarel.ta")) {
                if (info.pid == android.os.Process.myPid())
                    mainProcess = true;
                else
                    mainProcess = false;
            }
        }
        return mainProcess;
    }
}
