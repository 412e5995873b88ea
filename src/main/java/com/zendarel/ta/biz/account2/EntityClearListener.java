package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;

/**
 * The picker dialog's clean button: unselects every entity in the grid.
 */
class EntityClearListener implements View.OnClickListener {
    final NewFriendFragment fragment;

    EntityClearListener(NewFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ListDataAdapter adapter = fragment.resetState();
        for (int i = 0; i < adapter.getCount(); i++) {
            ((SelectedEntitySimpleProfile) adapter.getItem(i)).selected = false;
        }
        adapter.notifyDataSetChanged();
    }
}
