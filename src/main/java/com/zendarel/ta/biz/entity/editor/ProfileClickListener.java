/*
 * Ties one entity profile to a view. A click calls owner.showProfileMenu with the clicked view and
 * the profile captured at construction.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

class ProfileClickListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;
    final EntitySimpleProfile profile;

    ProfileClickListener(PublishSegmentFragment owner, EntitySimpleProfile profile)
    {
        this.owner = owner;
        this.profile = profile;
    }

    @Override
    public void onClick(View v)
    {
        owner.showProfileMenu(v, profile);
    }
}
