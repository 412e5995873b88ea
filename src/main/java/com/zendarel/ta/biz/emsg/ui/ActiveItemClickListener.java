/*
 * Opens the owner screen for a tapped row of the active-message list, handing it the row's profile
 * and unread count, then zeroes that count on the row.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.emsg.EntityMsgActive;

class ActiveItemClickListener implements AdapterView.OnItemClickListener {
    
    ActiveItemClickListener(EmsgActiveListFragment fragment) {
        this.fragment = fragment;
    }
    
    final EmsgActiveListFragment fragment;
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Real position...
        if (position >= this.fragment.listView.getHeaderViewsCount()) {
            // The list position becomes an adapter index; with two header views, tap position 3
            // becomes index 1.
            position -= this.fragment.listView.getHeaderViewsCount();
        }
        
        EntityMsgActive emsgActive = (EntityMsgActive) this.fragment.getAdapter().getItem(position);
       
        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", emsgActive.entity);
        // The count goes into args before the reset below, so the opened screen receives the old
        // value.
        args.putInt("count", emsgActive.unreadEMsgCount);

        // Reset unread count
        emsgActive.unreadEMsgCount = 0;

        ActivityLauncher.open(this.fragment.getActivity(), EntityOwnerFragment.class.getName(), args);
    }
}
