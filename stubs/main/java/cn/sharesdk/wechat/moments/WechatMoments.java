// Stand-in for ShareSDK's WechatMoments platform (see cn.sharesdk.framework.Platform for how it behaves).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getId() {
        return 2;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
