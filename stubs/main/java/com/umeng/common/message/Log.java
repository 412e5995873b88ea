// Stand-in for the Umeng SDK's log helper: writes to android.util.Log (a null message is logged as "null").
package com.umeng.common.message;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
