/*
 * Opens a liker's profile screen when a row of the likers list is tapped.
 */
package com.zendarel.ta.biz.followed.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.adapter.SegmentLikerAdapter;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

class UserItemClickListener implements AdapterView.OnItemClickListener {

    final UserLikeFragment fragment;

    UserItemClickListener(UserLikeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift list positions, so the header count is subtracted; for example, with
        // one header, position 3 maps to adapter item 2, while positions below the header count
        // pass through unchanged.
        position = position >= fragment.listView.getHeaderViewsCount() ? position - fragment.listView.getHeaderViewsCount() : position;
        // The cast relies on the fragment's adapter being the SegmentLikerAdapter that
        // UserLikeFragment creates.
        UserSimpleProfile userProfile = ((SegmentLikerAdapter) fragment.getAdapter()).getProfile(position);
        Bundle args = new Bundle();
        // UserInfoFragment receives the profile under the key user_profile.
        args.putParcelable("user_profile", userProfile);
        ActivityLauncher.open(fragment.getActivity(), UserInfoFragment.class.getName(), args);
    }
}
