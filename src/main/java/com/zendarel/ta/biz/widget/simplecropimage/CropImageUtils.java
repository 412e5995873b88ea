package com.zendarel.ta.biz.widget.simplecropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screen.
 */
public final class CropImageUtils {

    private CropImageUtils() {
    }

    /**
     * Runs job on a new thread behind a progress dialog; the dialog goes away when the job ends or
     * the activity is destroyed, and hides while the activity is stopped.
     */
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message,
            Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /** Screen rotation of the activity's display in degrees (0, 90, 180 or 270). */
    public static int getOrientationInDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private static class BackgroundJob implements Runnable, MonitoredActivity.LifeCycleListener {
        private final MonitoredActivity activity;
        private final Runnable job;
        private final ProgressDialog dialog;
        private final Handler handler;
        private final Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                activity.removeLifeCycleListener(BackgroundJob.this);
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.job = job;
            this.dialog = dialog;
            this.handler = handler;
            activity.addLifeCycleListener(this);
        }

        @Override
        public void run() {
            try {
                job.run();
            } finally {
                handler.post(cleanup);
            }
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            dialog.show();
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            dialog.hide();
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            cleanup.run();
            handler.removeCallbacks(cleanup);
        }
    }
}
