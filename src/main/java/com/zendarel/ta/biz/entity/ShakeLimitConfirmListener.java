package com.zendarel.ta.biz.entity;

import android.view.View;

/**
 * Confirm button of the "no shakes left today" dialog: leaves the shake screen, since it has
 * nothing more to offer.
 */
class ShakeLimitConfirmListener implements View.OnClickListener {
    final ShakeEntityFragment fragment;

    ShakeLimitConfirmListener(ShakeEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
