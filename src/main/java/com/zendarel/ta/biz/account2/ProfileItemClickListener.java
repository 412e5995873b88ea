/*
 * Opens UserInfoFragment for the tapped blacklist row, passing the row's profile under
 * "user_profile" with request code 1. Positions at or past the list's header count are shifted
 * down by that count, so with one header, tapped position 3 reads adapter profile 2.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.adapter.BlackListAdapter;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    final BlacklistFragment owner;

    ProfileItemClickListener(BlacklistFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= owner.listView.getHeaderViewsCount()) {
            position -= owner.listView.getHeaderViewsCount();
        }

        UserSimpleProfile profile = ((BlackListAdapter) owner.getAdapter()).getProfile(position);
        Bundle args = new Bundle();
        args.putParcelable("user_profile", profile);
        ActivityLauncher.openForResult(owner, UserInfoFragment.class.getName(), args, 1);
    }
}
