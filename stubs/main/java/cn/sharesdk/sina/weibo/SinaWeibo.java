// Stand-in for ShareSDK's SinaWeibo platform (see cn.sharesdk.framework.Platform for how it behaves).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getId() {
        return 0;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
