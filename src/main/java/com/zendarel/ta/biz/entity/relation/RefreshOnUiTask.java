/*
 * Calls the fragment's loadBlurBackground; BlurBackgroundTask posts it with runOnUiThread once the
 * blurred image is saved.
 */
package com.zendarel.ta.biz.entity.relation;

/**
 * 刷新必须位于UI线程。
 *
 */
class RefreshOnUiTask implements Runnable {

    private final BlurBackgroundTask task;

    RefreshOnUiTask(BlurBackgroundTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.fragment.loadBlurBackground();
    }

}
