package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.ExpandableListView;

import com.zendarel.ta.biz.pojo.ContactItem;
import com.zendarel.ta.net.model.item.user.GroupMember;

/**
 * A tap on a top-level row toggles its selection instead of expanding it (the row's own arrow
 * expands). A friend row picks or drops the friend; a group row picks or drops all its members
 * and the group itself. Preselected rows that may not be cancelled ignore the tap.
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final FriendSelectFragment fragment;

    GroupClickListener(FriendSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ContactItem item = fragment.resetState().getGroupItem(groupPosition);
        if (item.kind == 1) {
            if (item.visible) {
                if (item.checked) {
                    fragment.removeProfile(item.friend);
                } else {
                    fragment.addPickedUser(item.friend);
                }
            }
        } else if (item.group.members != null) {
            if (item.checked) {
                for (GroupMember member : item.group.members) {
                    fragment.removeProfile(member);
                }
            } else {
                fragment.visibleType = 2;
                fragment.clearRadioChecks();
                fragment.selectGroup(item.group);
                fragment.addGroupId(item.group.group.gid);
                for (GroupMember member : item.group.members) {
                    fragment.addSelectedUser(member);
                    fragment.addAvatarView(member);
                }
            }
        }
        fragment.resetState().notifyDataSetChanged();
        return true;
    }
}
