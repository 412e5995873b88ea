/*
 * Handles the dialog's upgrade button. When the profile has a non-empty download URL, it starts a
 * download through DownloadUtils with the manager's context and shows the begin-to-upgrade toast;
 * a null or empty URL is only logged as an error. The context comes from
 * VersionUpdateManager.init.
 */
package com.zendarel.ta.common.helper;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.DownloadUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.model.item.version.VersionProfile;

class UpgradeClickListener implements DialogInterface.OnClickListener {
    final VersionUpdateManager manager;
    final VersionProfile       profile;

    UpgradeClickListener(VersionUpdateManager manager, VersionProfile profile) {
        this.manager = manager;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String downloadURL = profile.downloadURL;
        if (!TextUtils.isEmpty(downloadURL)) {
            DownloadUtils.startDownload(manager.context, downloadURL);
            ToastUtils.show(manager.context,
                    manager.context.getString(R.string.tips_begin_to_upgrade));
        } else {
            Logger.error("Get new version APK download URL fail.");
        }
    }
}
