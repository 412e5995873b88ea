/*
 * Posts content to Douban through ShareSDK using the platform and params fields that the
 * constructor fills in. Both share methods fold the title into the text and shorten it so that the
 * text, the ">>" separator and the entity link fit in 140 characters. They add the image URL with
 * the normal image type and register the caller's listener before calling the inherited share().
 * The static authorize methods clear the stored account so that a new login starts.
 */
package com.zendarel.ta.biz.widget.share;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.lib.util.FileUtils;

public class DoubanShare extends ShareHelper{

    /**
     * Picks the Douban platform with SSOSetting(true) and a Douban-specific params object, which
     * the share methods then fill in.
     */
    public DoubanShare(){
        platform = ShareSDK.getPlatform(Douban.NAME);
        platform.SSOSetting(true);
        shareParams = new Douban.ShareParams();
    }

    @Override
    public void shareWithListener(PlatformActionListener listener) {
        if (!FileUtils.isBlank(title)){
            if (!FileUtils.isBlank(text)) {
                text = title + ":" + text;
            } else {
                text = title;
            }
            // Room left for the text after the link and the two-character ">>". For example, a
            // 30-character entityUrl leaves 108, so a 200-character text is cut to 108 and the
            // post is exactly 140 characters, while a 50-character text is kept whole.
            int len = 140 - entityUrl.length() - 2;
            if (text.length() <= len) {
                len = text.length();
            }
            text = text.substring(0, len) + ">>" + entityUrl;
            shareParams.setText(text);
        }
        if (!FileUtils.isBlank(imageUrl)){
            imageUrl = ImageType.NORMAL.withImageType(imageUrl);
            shareParams.setImageUrl(imageUrl);
        }
        // Set before share() so that the callbacks for this share go to the caller's listener.
        platform.setPlatformActionListener(listener);

        share();
    }

    @Override
    public void shareSilently(PlatformActionListener listener){
        if (!FileUtils.isBlank(title)){
            if (!FileUtils.isBlank(text)) {
                text = title + ":" + text;
            } else {
                text = title;
            }
            int len = 140 - entityUrl.length() - 2;
            if (text.length() <= len) {
                len = text.length();
            }
            text = text.substring(0, len) + ">>" + entityUrl;
            shareParams.setText(text);
        }
        if (!FileUtils.isBlank(imageUrl)){
            imageUrl = ImageType.NORMAL.withImageType(imageUrl);
            shareParams.setImageUrl(imageUrl);
        }
        platform.setPlatformActionListener(listener);
        share();
    }

    /**
     * Initialises the SDK with the application context, drops any stored Douban account and asks
     * ShareSDK to clear cookies on authorize, so the user logs in afresh. Results go to the
     * listener.
     */
    public static void authorize(PlatformActionListener listener) {
        ShareSDK.initSDK(MyApplication.getInstance());
        Platform douban = ShareSDK.getPlatform(Douban.NAME);
        douban.setPlatformActionListener(listener); // 设置分享事件回调
        douban.removeAccount(); // 冲掉之前的授权
        ShareSDK.removeCookieOnAuthorize(true);
        douban.authorize();
    }

    /**
     * Runs exactly the same steps as authorize.
     */
    public static void reauthorize(PlatformActionListener listener) {
        ShareSDK.initSDK(MyApplication.getInstance());
        Platform platform = ShareSDK.getPlatform(Douban.NAME);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.removeAccount(); // 冲掉之前的授权
        ShareSDK.removeCookieOnAuthorize(true);
        platform.authorize();
    }
}
