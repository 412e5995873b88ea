/*
 * Runnable that calls the held activity's onBackPressed when run, so a back press can be posted
 * and run later.
 */
package com.zendarel.ta.biz.activity;

class BackPressRunnable implements Runnable {
    final BaseActivity activity;

    BackPressRunnable(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onBackPressed();
    }
}
