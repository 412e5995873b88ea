// Stand-in for Umeng analytics' AnalyticsConfig: the channel name is only kept in this process.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static String channel;

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
    }
}
