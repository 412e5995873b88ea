package com.zendarel.ta.biz.account2;

import android.view.View;

/**
 * Header row "private": chooses visible type 1. The individually picked users and groups
 * are dropped, the owners kept, and only this row's radio stays checked.
 */
class ModeOneClickListener implements View.OnClickListener {
    final FriendSelectFragment fragment;

    ModeOneClickListener(FriendSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.clearSelection();
        fragment.resetState().clearSelection();
        fragment.commitOwnerSelections();
        fragment.clearRadioChecks();
        fragment.privateRadio.setChecked(true);
        fragment.visibleType = 1;
        fragment.resetState().notifyDataSetChanged();
    }
}
