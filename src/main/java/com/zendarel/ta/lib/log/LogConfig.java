/*
 * Holds lazily created bit masks that decide which levels Logger writes locally and remotely,
 * where each level id is one bit, such as 2 for debug or 16 for error.
 */
package com.zendarel.ta.lib.log;

import android.annotation.TargetApi;
import android.os.Build;

import com.zendarel.ta.lib.thread.ThreadHelper;

/**
 * 日志配置
 */
class LogConfig {
    private static LogConfig instance;

    private int localMask = 0;
    private int remoteMask = 0;

    private static synchronized LogConfig getInstance()
    {
        if (instance == null)
        {
            instance = new LogConfig();
            instance.init();
        }

        return instance;
    }

    private void init() {
        enableWebDebugging();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableWebDebugging() {
        // enable web debugging
        if (localMask == 0xFF && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            ThreadHelper.post(new WebDebugEnabler());
    }

    static boolean isLocalEnabled(int id)
    {
        return (getInstance().localMask & id) > 0;
    }

    static boolean isRemoteEnabled(int id)
    {
        return (getInstance().remoteMask & id) > 0;
    }

    static boolean isEnabled(int id)
    {
        // Any id with a bit in 0x3c counts as enabled without checking remoteMask: info, with id
        // 4, gives 4 & 0x3c = 4, so it is enabled. Debug, with id 2, gives 0 and falls back to
        // remoteMask, which starts at 0.
        return (id & 0x3c) > 0 ?
            true :
            isRemoteEnabled(id);
    }

    static boolean isAllEnabled()
    {
        return getInstance().localMask == 0xFF;
    }

}
