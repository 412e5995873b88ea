/*
 * Picks the server-offered screen size and resolution multiple that best fit a target size that
 * subclasses set. When a device-adaptions response arrives, onRequestFinished stores it and calls
 * applyMatchValues, which writes matchWh and matchRatio; subclasses override that step to persist
 * and announce the result. Failed requests leave the previous values untouched.
 */
package com.zendarel.ta.biz.provider;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.model.item.base.ScreenSize;
import com.zendarel.ta.net.model.item.image.DeviceAdaptions;

public class MatchedSizeProvider extends ObservableProvider implements RequestManager.RequestListener {
    protected DeviceAdaptions deviceAdaptions;
    /**
     * Starts at 1x1 so the width-to-height division in applyMatchValues cannot divide by zero
     * before a subclass sets the real size.
     */
    protected ScreenSize screenSize = new ScreenSize(1, 1);
    protected String matchWh;
    protected String matchRatio;

    public MatchedSizeProvider(Context ctx) {
        super(ctx);
    }

    public String getMatchWh() {
        return matchWh;
    }

    public static boolean isLargeScreen(Context ctx) {
        // Large means the screen height is at least 520 dp after pixel conversion.
        return DeviceUtils.pxToDp(ctx, DeviceUtils.getScreenHeight(ctx)) >= 520;
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        switch (request.getRequestType()) {
            case 25001:
                deviceAdaptions = data.getParcelable("device_adaptions");
                applyMatchValues();
                break;
            case 25003:
                deviceAdaptions = data.getParcelable("device_adaptions");
                applyMatchValues();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle data, int errorCode, int retries) {

    }

    protected void applyMatchValues() {
        String mstr = String.format("%dx%d", screenSize.width, screenSize.height);
        // The density is truncated to an int, so 1.5 becomes 1 and 2.0 becomes 2 before it is
        // compared with resolutionTimes.
        int density = (int) DeviceUtils.getDensity(context);

        float dis = (float) screenSize.width / (float) screenSize.height;
        int targetArea = screenSize.width * screenSize.height;
        ScreenSize matchedScreen = new ScreenSize(0, 0);
        // With no list or no qualifying size, matchWh keeps its previous value.
        if (deviceAdaptions != null && deviceAdaptions.screenSizes != null) {
            for (int j = 0; j < deviceAdaptions.screenSizes.size(); j++) {
                ScreenSize ss = deviceAdaptions.screenSizes.get(j);
                if (ss.width == screenSize.width && ss.height == screenSize.height) {
                    //找到了完全匹配的屏幕尺寸
                    matchWh = mstr;
                    break;
                }

                float ratio = ss.height > 0 ? ((float) ss.width / (float) ss.height) : 0;
                int area = ss.width * ss.height;
                float mratio = matchedScreen.height > 0 ? ((float) matchedScreen.width / (float) matchedScreen.height) : 0;
                int marea = matchedScreen.width * matchedScreen.height;
                // Example with target 305x365 (area 111325, ratio about 0.836): starting from 0x0,
                // 300x360 (area 108000, ratio 0.833) is taken; a later 280x340 is rejected because
                // its ratio is further off. A size with equal or larger area is never taken.
                int currdis = targetArea - area;
                //宽高比更接近且面积差更小（且为正）时选用该尺寸
                if (Math.abs(dis - ratio) < Math.abs(dis - mratio)
                        && currdis < (targetArea - marea)
                        && currdis > 0) {
                    matchWh = String.format("%dx%d", ss.width, ss.height);
                    matchedScreen = ss;
                }
            }
        }

        if (deviceAdaptions != null && deviceAdaptions.resolutionTimes != null) {
            boolean equal = false;
            for (int k = 0; k < deviceAdaptions.resolutionTimes.length; k++) {
                int m = deviceAdaptions.resolutionTimes[k];
                if (m == density) {
                    equal = true;
                    matchRatio = String.valueOf(m);
                    break;
                }
            }
            // When the truncated density is not offered, the last entry is used, e.g. density 3
            // against {1, 2} gives 2.
            if (!equal) {
                matchRatio = String.valueOf(deviceAdaptions.resolutionTimes[deviceAdaptions.resolutionTimes.length - 1]);
            }
        }
    }
}
