/*
 * Reports a tap on a page's avatar to the pager's segment listener with the bound profile's
 * entity, reading the listener at tap time and doing nothing when none is set.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

class ProfileClickListener implements View.OnClickListener {
    final EntityPagerAdapter.EntityHolder holder;
    final UserRelatedEntityProfile profile;

    ProfileClickListener(EntityPagerAdapter.EntityHolder holder, UserRelatedEntityProfile profile) {
        this.holder = holder;
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        if (holder.outer.listener != null) {
            holder.outer.listener.onEntityProfileClick(view, profile.entity);
        }
    }
}
