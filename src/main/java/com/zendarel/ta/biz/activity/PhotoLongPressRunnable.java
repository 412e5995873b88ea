/*
 * Runnable that opens the photo browser's save dialog for the page position held by its parent tap
 * listener.
 */
package com.zendarel.ta.biz.activity;

class PhotoLongPressRunnable implements Runnable {

    final PhotoTapListener parent;

    PhotoLongPressRunnable(final PhotoTapListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.adapter.activity.showSaveDialog(parent.position);
    }
}
