package com.zendarel.ta.biz.account2;

import android.view.View;

/**
 * Header row "with TA": chooses visible type 4. The individually picked users and groups
 * are dropped, the owners kept, and only this row's radio stays checked.
 */
class ModeFourClickListener implements View.OnClickListener {
    final FriendSelectFragment fragment;

    ModeFourClickListener(FriendSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.clearSelection();
        fragment.resetState().clearSelection();
        fragment.commitOwnerSelections();
        fragment.clearRadioChecks();
        fragment.withTaRadio.setChecked(true);
        fragment.visibleType = 4;
        fragment.resetState().notifyDataSetChanged();
    }
}
