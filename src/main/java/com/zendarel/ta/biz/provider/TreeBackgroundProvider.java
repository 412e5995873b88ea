/*
 * Matches the device's own screen size in dp against the background sizes the server offers. The
 * constructor restores the last match from preferences so getMatchWh has a value before any
 * response; refresh requests the adaptations, and the overridden applyMatchValues saves the new
 * values and posts USER_UPDATE_BACKGROUND_SUCCESS.
 */
package com.zendarel.ta.biz.provider;

import android.content.Context;

import com.zendarel.ta.prefs.PrefsHelper;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;

public class TreeBackgroundProvider extends MatchedSizeProvider {
    protected static TreeBackgroundProvider instance;

    public synchronized static TreeBackgroundProvider getInstance(Context ctx) {
        if (instance == null) {
            instance = new TreeBackgroundProvider(ctx);
        }

        return instance;
    }

    public TreeBackgroundProvider(Context ctx) {
        super(ctx);
        // Height and width are converted from pixels to dp, replacing the 1x1 default before any
        // matching.
        screenSize.height = DeviceUtils.pxToDp(context, DeviceUtils.getScreenHeight(context));
        screenSize.width = DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context));
        matchRatio = PrefsHelper.getString2(context, "pref_key_tree_bg_match_ratio");
        matchWh = PrefsHelper.getString2(context, "pref_key_tree_bg_match_wh");
    }

    public void refresh() {
        RequestHub.getInstance(context).execute(ApiRequests.getUbgDeviceAdaptions(), this);
    }

    @Override
    protected void applyMatchValues() {
        // Saving follows the match, so a value the match left unchanged is saved again as it was.
        super.applyMatchValues();
        PrefsHelper.putString(context, matchRatio, "pref_key_tree_bg_match_ratio");
        PrefsHelper.putString(context, matchWh, "pref_key_tree_bg_match_wh");
        MessagePump.getInstance().post(Message2.MessageType.USER_UPDATE_BACKGROUND_SUCCESS, null);
    }
}
