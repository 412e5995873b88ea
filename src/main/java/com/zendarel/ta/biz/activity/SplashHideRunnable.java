package com.zendarel.ta.biz.activity;

import android.view.View;

class SplashHideRunnable implements Runnable {
    final StartActivity activity;

    SplashHideRunnable(final StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The splash view is hidden before openMainOrLogin runs, so the next screen sees it gone.
        activity.splashLogo.setVisibility(View.GONE);
        activity.openMainOrLogin();
    }
}
