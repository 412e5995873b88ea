package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;

/**
 * The entity dialog's clean button: unselects every entity in the grid.
 */
class EntitySelectCleanClickListener implements View.OnClickListener {
    final UserInfoFragment owner;

    EntitySelectCleanClickListener(UserInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ListDataAdapter adapter = owner.getSelectedEntityAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ((SelectedEntitySimpleProfile) adapter.getItem(i)).selected = false;
        }
        adapter.notifyDataSetChanged();
    }
}
