/*
 * Toggles the selected flag of the tapped entry in the unfollowed-entities grid and redraws the
 * grid; InviteConfirmClickListener later reads these flags to build the follow list.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;

class InviteItemClickListener implements AdapterView.OnItemClickListener {
    final PhoneContactsFragment host;

    InviteItemClickListener(PhoneContactsFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SelectedEntitySimpleProfile selectedEntity = (SelectedEntitySimpleProfile)
                host.getSelectedAdapter().getItem(i);
        selectedEntity.selected = !selectedEntity.selected;
        host.getSelectedAdapter().notifyDataSetChanged();
    }
}
