/*
 * Static logging front end. Each level method asks LogConfig whether its level bit is on locally
 * and remotely, and formats the message only if either is. It writes local output through
 * android.util.Log or printStackTrace and passes the remote copy to output. Level bits are 2 for
 * debug, 4 for info, 8 for warn and 16 for error.
 */
package com.zendarel.ta.lib.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

/**
 * 日志类
 */
public class Logger {

    /**< 调试等级 */
    private final static int debugLevel   = ConsoleMessage.MessageLevel.DEBUG.ordinal();
    /**< 日志等级 */
    private static final int logLevel     = ConsoleMessage.MessageLevel.LOG.ordinal();
    /**< 提示等级 */
    private static final int tipLevel     = ConsoleMessage.MessageLevel.TIP.ordinal();
    /**< 警告等级 */
    private static final int warningLevel = ConsoleMessage.MessageLevel.WARNING.ordinal();
    /**< 错误等级 */
    private static final int errorLevel   = ConsoleMessage.MessageLevel.ERROR.ordinal();

    public static void debug(String msg, Object... args)
    {
        // Both checks run before formatting, so a disabled level pays no String.format cost.
        boolean local = LogConfig.isLocalEnabled(2);
        boolean remote = LogConfig.isEnabled(2);

        if (local || remote)
        {
            msg = format(msg, args);

            if (local)
                Log.d(callerTag(), msg);

            if (remote)
                output(2, callerTag(), msg);
        }
    }

    public static void debug(Throwable t)
    {
        // The Throwable overloads print the full stack trace locally but send only toString
        // remotely, which is the class name and message.
        if (LogConfig.isLocalEnabled(2))
                t.printStackTrace();

        if (LogConfig.isEnabled(2))
                output(2, callerTag(), t.toString());
    }

    public static void info(String msg, Object... args)
    {
        boolean local = LogConfig.isLocalEnabled(4);
        boolean remote = LogConfig.isEnabled(4);

        if (local || remote)
        {
            msg = format(msg, args);

            if (local)
                Log.i(callerTag(), msg);

            if (remote)
                output(4, callerTag(), msg);
        }
    }

    public static void warn(String msg, Object... args)
    {
        boolean local = LogConfig.isLocalEnabled(8);
        boolean remote = LogConfig.isEnabled(8);

        if (local || remote)
        {
            msg = format(msg, args);

            if (local)
                Log.w(callerTag(), msg);

            if (remote)
                output(8, callerTag(), msg);
        }
    }

    public static void warn(Throwable t)
    {
        if (LogConfig.isLocalEnabled(8))
                t.printStackTrace();

        if (LogConfig.isEnabled(8))
                output(8, callerTag(), t.toString());
    }

    public static void error(String msg, Object... args)
    {
        boolean local = LogConfig.isLocalEnabled(16);
        boolean remote = LogConfig.isEnabled(16);

        if (local || remote)
        {
            msg = format(msg, args);

            if (local)
                Log.e(callerTag(), msg);

            if (remote)
                output(16, callerTag(), msg);
        }
    }

    public static void error(Throwable t)
    {
        if (LogConfig.isLocalEnabled(16))
            t.printStackTrace();

        if (LogConfig.isEnabled(16))
            output(16, callerTag(), t.toString());
    }

    private static String format(String msg, Object... args)
    {
        // A null message becomes an empty string. With no args the text is returned untouched, so
        // a lone % is not parsed. A bad format string prints the exception and returns the raw
        // text.
        if (msg == null)
            msg = "";
        else
            if (args != null && args.length > 0)
            {
                try
                {
                    msg = String.format(msg, args);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        return msg;
    }

    public static boolean isDebugEnabled()
    {
        return LogConfig.isAllEnabled();
    }

    private static String callerTag()
    {
        // Index 4 skips the stack-capture frames, callerTag and the Logger method that called it,
        // so the tag names the class, method and source line of the code that called Logger.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName() + "#" + element.getLineNumber();
    }

    private static void output(int level, String tag, String msg)
    {
        // 远程输出为空实现
    }
}
