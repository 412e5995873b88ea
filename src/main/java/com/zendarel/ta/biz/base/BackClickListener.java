/*
 * Click handler that forwards any click to the fragment's activity back press; BaseFragment uses
 * it as a dialog button action.
 */
package com.zendarel.ta.biz.base;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final BaseFragment fragment;

    BackClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View nil) {
        fragment.getBaseActivity().onBackPressed();
    }
}
