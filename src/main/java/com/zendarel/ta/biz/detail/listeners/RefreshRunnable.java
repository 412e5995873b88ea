/*
 * Refreshes the owning map fragment by calling addNearbyMarkers each time it runs.
 */
package com.zendarel.ta.biz.detail.listeners;

/**
 * 刷新线程
 */
class RefreshRunnable implements Runnable {

    final NearbyHiddenMapFragment owner;

    RefreshRunnable(NearbyHiddenMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.addNearbyMarkers();
    }
}
