/*
 * Forwards every click on the attached view to the fragment's hideKeyboardAndResetTags, whichever
 * view was clicked.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final EntityFragment fragment;

    ActionClickListener(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideKeyboardAndResetTags();
    }
}
