/*
 * Matches a fixed tree target size against the sizes the server offers for tree images. It
 * restores the last match from preferences, requests adaptations on refresh, and after matching
 * saves the values and posts USER_UPDATE_TREE_SUCCESS.
 */
package com.zendarel.ta.biz.provider;

import android.content.Context;

import com.zendarel.ta.prefs.PrefsHelper;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;

public class TreeMatchProvider extends MatchedSizeProvider {
    protected static TreeMatchProvider instance;

    public synchronized static TreeMatchProvider getInstance(Context ctx) {
        if (instance == null) {
            instance = new TreeMatchProvider(ctx);
        }

        return instance;
    }

    public TreeMatchProvider(Context ctx) {
        super(ctx);

        // The target is 305x365 on screens at least 520 dp tall and 305x325 otherwise, whatever
        // the actual screen width.
        if (isLargeScreen(context)) {
            screenSize.height = 365;
            screenSize.width = 305;
        } else {
            screenSize.height = 325;
            screenSize.width = 305;
        }

        matchRatio = PrefsHelper.getString2(context, "pref_key_tree_match_ratio");
        matchWh = PrefsHelper.getString2(context, "pref_key_tree_match_wh");
    }

    public void refresh() {
        RequestHub.getInstance(context).execute(ApiRequests.getTreeDeviceAdaptions(), this);
    }

    @Override
    protected void applyMatchValues() {
        // Preferences hold the new values before the success message is posted.
        super.applyMatchValues();
        PrefsHelper.putString(context, matchRatio, "pref_key_tree_match_ratio");
        PrefsHelper.putString(context, matchWh, "pref_key_tree_match_wh");
        MessagePump.getInstance().post(Message2.MessageType.USER_UPDATE_TREE_SUCCESS, null);
    }
}
