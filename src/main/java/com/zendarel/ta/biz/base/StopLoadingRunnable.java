/*
 * Runnable that clears the fragment's loading flag; XListFragment.onRefresh posts it after 500 ms.
 */
package com.zendarel.ta.biz.base;

class StopLoadingRunnable implements Runnable {

    final XListFragment fragment;

    StopLoadingRunnable(XListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stopLoading();
    }
}
