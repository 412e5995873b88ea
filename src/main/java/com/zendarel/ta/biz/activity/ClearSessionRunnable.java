/*
 * Resets per-user state when run: the activity's fragment cache, the user-initialised preference,
 * the contact-upload flag, the header image options and the two provider singletons. The session
 * manager is then marked not ready and its session cleared.
 */
package com.zendarel.ta.biz.activity;

import com.zendarel.ta.biz.provider.ContactUploader;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.biz.provider.friend.FriendProvider;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.prefs.PrefsHelper;

class ClearSessionRunnable implements Runnable {
    final BaseActivity activity;

    ClearSessionRunnable(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getFragmentCache().clear();

        PrefsHelper.remove(activity.getApplicationContext(), "pref_key_user_inited");
        ContactUploader.setUploadedFlag(false);
        ImageOptions.resetHeaderOptions();

        RelatedEntityProvider.getInstance().reset();
        FriendProvider.getInstance().reset();

        // The session manager is handled last, after every other piece of state has been reset,
        // with readiness turned off before the session is cleared.
        SessionManager.getInstance().setReady(false);
        SessionManager.getInstance().clearSession();
    }
}
