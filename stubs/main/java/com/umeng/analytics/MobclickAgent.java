// Stand-in for Umeng analytics (MobclickAgent): nothing is sent anywhere. Events and error reports
// are kept in this process (the static lists below, for tests to read); the other calls are accepted.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded onEvent/onEventValue call. value is -1 for onEvent. */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, Map<String, String> attributes, int value) {
            this.id = id;
            this.attributes = attributes;
            this.value = value;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null, -1));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        events.add(new Event(eventId, attributes, -1));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        events.add(new Event(eventId, attributes, value));
    }

    public static void reportError(Context context, String error) {
        errors.add(error);
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
