package com.zendarel.ta.biz.widget.simplecropimage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity that tells registered listeners when it starts, stops and is destroyed, so work it
 * started (see CropImageUtils.startBackgroundJob) can follow its life cycle.
 */
public class MonitoredActivity extends Activity {

    public interface LifeCycleListener {
        void onActivityStarted(MonitoredActivity activity);

        void onActivityStopped(MonitoredActivity activity);

        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
