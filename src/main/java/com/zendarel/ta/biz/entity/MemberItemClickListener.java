/*
 * Handles taps on the owner grid of EntityOwnerFragment, where the adapter tags each cell with a
 * type: 0 for an owner avatar, 1 for the add-owner cell, 2 for the edit toggle. In edit mode, an
 * avatar tap sends a delete-owner request and drops that owner from the adapter at once; outside
 * edit mode it opens the owner's info page. The add cell opens the friend picker with the entity
 * id and current owners, and the toggle flips edit mode. Other cell types do nothing.
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.IconGridAdapter;
import com.zendarel.ta.biz.account2.FriendSelectFragment;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

/**
 * 实体成员列表点击时事件
 *
 */
class MemberItemClickListener implements AdapterView.OnItemClickListener {

    final EntityOwnerFragment fragment;

    MemberItemClickListener(EntityOwnerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IconGridAdapter adapter = (IconGridAdapter) fragment.getAdapter();
        // The profile is read for every cell but is only used in the avatar branch.
        final UserSimpleProfile profile = adapter.getProfile(position);
        int cellType = adapter.getCellType(position);
        // 成员头像
        if(cellType == 0) {
            if(adapter.isEditable()) {
                Session sesssion = SessionManager.getInstance().getSession();
                // A one-element array, because the delete request takes a list of uids.
                final long[] uids = {profile.uid};
                fragment.getApiClient().execute(ApiRequests.deleteEntityOwners(sesssion.sessionId, sesssion.uid, fragment.entity.eid, uids), fragment);
                // The owner is removed from the grid right after the request is queued, without
                // waiting for the response, so the list changes even before the server answers.
                fragment.getAdapter().getItems().remove(profile);
                fragment.getAdapter().notifyDataSetChanged();
            }else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("user_profile", profile);
                ActivityLauncher.open(fragment.getActivity(), UserInfoFragment.class.getName(), bundle);
            }
        // 添加成员
        }else if(cellType == 1) {
            Bundle bundle = new Bundle();
            bundle.putLong("eid", fragment.entity.eid);
            bundle.putInt("owner_type", fragment.ownerCount);
            bundle.putString("title", fragment.getString(R.string.title_add_owner));
            // The current owners travel in the bundle as the users list, next to the entity id,
            // the owner count and select_friends_type 3.
            bundle.putParcelableArrayList("users", fragment.owners);
            bundle.putInt("select_friends_type", 3);
            bundle.putBoolean("show_group", false);
            bundle.putBoolean("show_type", false);
            bundle.putBoolean("show_with_entity", false);
            bundle.putBoolean("can_cancle_preselected", false);
            ActivityLauncher.open(fragment.getActivity(), FriendSelectFragment.class.getName(), bundle);
        // 切换编辑状态
        }else if(cellType == 2) {
            // This flips the editable flag, which decides whether the next avatar tap deletes that
            // owner or opens the profile.
            adapter.setEditable(adapter.isEditable() ? false : true);
        }
    }

}
