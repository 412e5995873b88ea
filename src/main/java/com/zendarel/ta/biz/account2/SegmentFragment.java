package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;

/**
 * The invite dialog's clean button (a click listener, whatever its name says): unselects every
 * entity in the grid.
 */
class SegmentFragment implements View.OnClickListener {
    final PhoneContactsFragment host;

    SegmentFragment(PhoneContactsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        ListDataAdapter adapter = host.getSelectedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ((SelectedEntitySimpleProfile) adapter.getItem(i)).selected = false;
        }
        adapter.notifyDataSetChanged();
    }
}
