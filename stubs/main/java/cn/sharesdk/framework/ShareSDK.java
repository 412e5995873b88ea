// Stand-in for ShareSDK's entry point: holds one instance of each of the five platforms the app
// uses (ids follow the app's ShareFactory numbering). Statistics calls are accepted and dropped.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static Platform[] platforms;

    public static synchronized void initSDK(Context context) {
        if (platforms == null) {
            Context app = context.getApplicationContext();
            platforms = new Platform[] {new SinaWeibo(app), new Wechat(app), new WechatMoments(app),
                    new QQ(app), new Douban(app)};
        }
    }

    public static synchronized Platform getPlatform(String name) {
        if (platforms != null) {
            for (Platform platform : platforms) {
                if (platform.getName().equals(name)) {
                    return platform;
                }
            }
        }
        return null;
    }

    public static synchronized Platform[] getPlatformList() {
        return platforms == null ? null : platforms.clone();
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }

    public static void logDemoEvent(int event, Platform platform) {
    }
}
