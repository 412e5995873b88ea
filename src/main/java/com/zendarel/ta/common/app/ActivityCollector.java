package com.zendarel.ta.common.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of open activities; an activity leaves it when it is destroyed.
 */
public class ActivityCollector {

    private static ActivityCollector instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
