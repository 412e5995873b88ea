// Stand-in for ShareSDK's QQ platform (see cn.sharesdk.framework.Platform for how it behaves).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getId() {
        return 3;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
