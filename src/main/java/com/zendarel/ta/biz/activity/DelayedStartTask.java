package com.zendarel.ta.biz.activity;

/**
 * Posted from onPostCreate: brings the tree's bubbles in once the laid-out screen has been shown
 * for a moment.
 */
class DelayedStartTask implements Runnable {
    final TreeShowActivity activity;

    DelayedStartTask(TreeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.animateItemsIn();
    }
}
