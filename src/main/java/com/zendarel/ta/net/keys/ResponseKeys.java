/*
 * Bundle key strings for handler results; the fields are not final.
 */
package com.zendarel.ta.net.keys;

public class ResponseKeys {

    public static String retCode = "ret_code";

    public static String session = "session";

    public static String timeout = "timeout";
}
