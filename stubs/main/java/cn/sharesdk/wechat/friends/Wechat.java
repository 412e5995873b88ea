// Stand-in for ShareSDK's Wechat platform (see cn.sharesdk.framework.Platform for how it behaves).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getId() {
        return 1;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
