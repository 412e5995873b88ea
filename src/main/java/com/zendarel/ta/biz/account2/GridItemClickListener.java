/*
 * Handles taps on GroupEditFragment's member grid. Real members have no bindedUIData: in delete
 * mode a tap removes the member locally and, for an existing group, asks the server to remove them
 * too; otherwise the tap opens their profile. The two trailing placeholder items carry value 1,
 * which opens the friend picker for a result, or value 2, which toggles delete mode.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.FriendGridAdapter;
import com.zendarel.ta.biz.pojo.IntValue;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.user.Friend;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GroupEditFragment owner;

    GridItemClickListener(GroupEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FriendGridAdapter adapter = (FriendGridAdapter) owner.getAdapter();
        Friend item = (Friend) owner.getAdapter().getItem(position);
        // Only the placeholders appended by attachScrollListener have bindedUIData set, so null
        // here means a real member.
        if (item.bindedUIData == null) {
            if (adapter.isDeleteMode()) {
                // members and the grid items are kept in the same order, with the placeholders
                // after all members, so one position names the same friend in both lists.
                owner.members.remove(position);
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();
                // For a group not yet created the removal stays local; whatever remains in members
                // is sent when the save button creates the group.
                if (owner.group != null) {
                    Session session = SessionManager.getInstance().getSession();
                    long[] uids = {
                            item.uid
                    };
                    // The owner is passed as listener, so the server's reply is handled in
                    // GroupEditFragment.onRequestFinished.
                    owner.getApiClient().execute(
                            ApiRequests.delGroupMembers(session.sessionId, session.uid, owner.group.gid, uids), owner);
                }

            } else {
                // go to user home
                Bundle params = new Bundle();
                params.putParcelable("user_profile", item);
                ActivityLauncher.open(owner.getActivity(), UserInfoFragment.class.getName(), params);
            }
        } else {

            IntValue uiData = item.bindedUIData;
            if (uiData.value == 1) {
                // add group member
                Bundle params = new Bundle();
                params.putString("title", owner.getString(R.string.title_add_group_member));
                if (owner.group != null) {
                    params.putLong("gid", owner.group.gid);
                }
                if (owner.members != null) {
                    // The current members go in as preselected users, and the picker's returned
                    // selection replaces members in the owner's onActivityResult.
                    params.putParcelableArrayList("users", owner.members);
                }
                params.putBoolean("show_group", false);
                params.putBoolean("show_type", false);
                params.putBoolean("show_with_entity", false);
                params.putBoolean("can_cancle_preselected", false);
                params.putInt("select_friends_type", 8);
                // Request code 1 is the case onActivityResult matches to rebuild members from the
                // returned users.
                ActivityLauncher.openForResult(owner, FriendSelectFragment.class.getName(), params,
                        1);

            } else if (uiData.value == 2) {
                adapter.setDeleteMode(!adapter.isDeleteMode());
            }
        }
    }
}
