/*
 * Handles the choice in a profile dialog. Choice 0 opens EntityFragment for the profile. Choice 1
 * removes the view from contentLayout, drops the profile from referenceEntities and sends message
 * 105 to messageHandler. Any other choice does nothing.
 */
package com.zendarel.ta.biz.entity.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

class ProfileDialogListener implements DialogInterface.OnClickListener
{
    final PublishSegmentFragment owner;
    final EntitySimpleProfile profile;
    final View view;

    ProfileDialogListener(PublishSegmentFragment owner,
            EntitySimpleProfile profile, View view)
    {
        this.owner = owner;
        this.profile = profile;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == 0)
        {
            Bundle args = new Bundle();
            args.putParcelable("entity_simple_profile", profile);
            ActivityLauncher.open(owner.getActivity(),
                    EntityFragment.class.getName(), args);
        }
        else if (which == 1)
        {
            owner.contentLayout.removeView(view);
            // values().remove deletes only the first entry whose value equals profile, so no key
            // is needed. If two keys map to equal profiles, one entry stays.
            owner.referenceEntities.values().remove(profile);
            Message msg = new Message();
            msg.what = 105;
            owner.messageHandler.sendMessage(msg);
        }
    }

}
