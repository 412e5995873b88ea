/*
 * Toggles the selected flag of the tapped item in UserInfoFragment's shared selection adapter and
 * redraws the grid, so the confirm handler later sends only items left switched on; tapping twice
 * deselects.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;

class EntityItemClickListener implements AdapterView.OnItemClickListener {
    final UserInfoFragment owner;

    EntityItemClickListener(UserInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectedEntitySimpleProfile profile = (SelectedEntitySimpleProfile)owner.getSelectedEntityAdapter().getItem(position);
        profile.selected = !profile.selected;
        owner.getSelectedEntityAdapter().notifyDataSetChanged();
    }
}
