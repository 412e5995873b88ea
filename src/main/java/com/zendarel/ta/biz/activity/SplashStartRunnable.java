package com.zendarel.ta.biz.activity;

class SplashStartRunnable implements Runnable {

    final StartActivity activity;

    SplashStartRunnable(final StartActivity activity) {
        this.activity = activity;
    }

    /**
     * Defers openGuide until this runnable is run.
     */
    @Override
    public void run() {
        activity.openGuide();
    }
}
