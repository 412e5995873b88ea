package com.zendarel.ta.biz.activity;

import android.view.View;

class SplashHideRunnable implements Runnable {
    final StartActivity activity;

    SplashHideRunnable(final StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The splash view is hidden before onSplashHidden runs, so the callback sees it gone.
        activity.splashView.setVisibility(View.GONE);
        activity.onSplashHidden();
    }
}
