/*
 * Opens UserInfoFragment for the user tapped in VisibleUsersFragment's grid, passing that user's
 * profile under "user_profile".
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

/**
 * 可见用户的点击监听，打开用户资料
 */
class VisibleUserClickListener implements AdapterView.OnItemClickListener {
    final VisibleUsersFragment fragment;

    VisibleUserClickListener(VisibleUsersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The grid position is used directly as the adapter index. The cast relies on the adapter
        // holding UserSimpleProfile items, which is what onRequestFinished puts there.
        UserSimpleProfile profile = (UserSimpleProfile) fragment.getAdapter().getItem(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", profile);
        ActivityLauncher.open(fragment.getActivity(), UserInfoFragment.class.getName(), bundle);
    }
}
