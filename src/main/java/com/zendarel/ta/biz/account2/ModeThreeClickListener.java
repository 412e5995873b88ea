package com.zendarel.ta.biz.account2;

import android.view.View;

/**
 * Header row "public": chooses visible type 3. The individually picked users and groups
 * are dropped, the owners kept, and only this row's radio stays checked.
 */
class ModeThreeClickListener implements View.OnClickListener {
    final FriendSelectFragment fragment;

    ModeThreeClickListener(FriendSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.clearSelection();
        fragment.resetState().clearSelection();
        fragment.commitOwnerSelections();
        fragment.clearRadioChecks();
        fragment.publicRadio.setChecked(true);
        fragment.visibleType = 3;
        fragment.resetState().notifyDataSetChanged();
    }
}
