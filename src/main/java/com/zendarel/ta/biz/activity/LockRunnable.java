/*
 * Runnable that clears the pattern drawn on the lock activity's pattern view when run, so the
 * reset can be posted.
 */
package com.zendarel.ta.biz.activity;

class LockRunnable implements Runnable {
    final LockActivity activity;

    LockRunnable(final LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.patternView.clearPattern();
    }
}
