/*
 * Handles the dialog's ignore button by storing the profile's code, so shouldShowUpdate stays
 * false while that code is cached; a different cached code can show the dialog again.
 */
package com.zendarel.ta.common.helper;

import android.content.DialogInterface;

import com.zendarel.ta.net.model.item.version.VersionProfile;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final VersionUpdateManager manager;
    final VersionProfile       profile;

    IgnoreClickListener(VersionUpdateManager manager, VersionProfile profile) {
        this.manager = manager;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VersionUpdateManager.saveIgnoredVersionCode(profile.code);
    }
}
