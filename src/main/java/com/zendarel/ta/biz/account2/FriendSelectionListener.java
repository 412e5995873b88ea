package com.zendarel.ta.biz.account2;

import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.net.model.item.user.Friend;

/**
 * Told by the friend list when a row's check box flips; isSelected already holds the new state.
 */
class FriendSelectionListener implements ListDataAdapter.ItemConsumer<Friend> {
    final FriendSelectFragment fragment;

    FriendSelectionListener(FriendSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Friend friend) {
        if (friend.isSelected) {
            fragment.addPickedUser(friend);
        } else {
            fragment.removeProfile(friend);
            fragment.resetState().notifyDataSetChanged();
        }
    }
}
