package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.ExpandableListView;

import com.zendarel.ta.net.model.item.user.GroupMember;

/**
 * A tap on a group member picks or drops that user, as a tap on their friend row would.
 */
class MemberClickListener implements ExpandableListView.OnChildClickListener {
    final FriendSelectFragment fragment;

    MemberClickListener(FriendSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        GroupMember member = fragment.resetState().getChildItem(groupPosition, childPosition);
        if (member.isSelected || fragment.resetState().getGroupItem(groupPosition).checked) {
            fragment.removeProfile(member);
        } else {
            fragment.addPickedUser(member);
        }
        fragment.resetState().notifyDataSetChanged();
        return true;
    }
}
