// Stand-in for ShareSDK's Douban platform (see cn.sharesdk.framework.Platform for how it behaves).
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {

    public static final String NAME = "Douban";

    public Douban(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getId() {
        return 5;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
