/*
 * Dialog listener that opens the entity screen for the captured profile's entity, whatever button
 * or item index was clicked.
 */
package com.zendarel.ta.biz.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    final UserRelatedEntityProfile profile;
    final MainActivity activity;

    ProfileDialogClickListener(MainActivity activity, UserRelatedEntityProfile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        // The entity is passed under the entity_simple_profile key, the same key the browser's
        // share-text flow uses for its profile.
        args.putParcelable("entity_simple_profile", profile.entity);
        // The launch context is the static MainActivity instance, not the activity held in this
        // listener.
        ActivityLauncher.open(MainActivity.getInstance(), EntityFragment.class.getName(), args);
    }
}
