/*
 * Presses back on the fragment's hosting activity when run; NearbyHiddenFragment posts it 2000 ms
 * after an empty search result, which closes that page.
 */
package com.zendarel.ta.biz.followed.feed;

class BackPressRunnable implements Runnable {
    final NearbyHiddenFragment fragment;

    BackPressRunnable(NearbyHiddenFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.getBaseActivity().onBackPressed();
    }
}
