/*
 * Posts to Sina Weibo through ShareSDK using the Douban text rule. The text becomes title:text,
 * and is cut so that the text, ">>" and the entity link fit in 140 characters; the image with the
 * normal type is added. shareSilently simply runs shareWithListener. Authorization clears the old
 * account, sets SSO to false and requests the follow_app_official_microblog permission.
 */
package com.zendarel.ta.biz.widget.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.lib.util.FileUtils;

public class SinaWeiboShare extends ShareHelper{

    public SinaWeiboShare(){
        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.SSOSetting(true);
        shareParams = new SinaWeibo.ShareParams();
    }

    @Override
    public void shareWithListener(PlatformActionListener listener){
        // Every Weibo share sets the inherited shareType to 4 before the params are built.
        shareType = 4;
        if (!FileUtils.isBlank(title)){
            if (!FileUtils.isBlank(text)) {
                text = title + ":" + text;
            } else {
                text = title;
            }
            // For example, a 40-character link leaves 98 characters of text; anything longer is
            // cut there.
            int len = 140 - entityUrl.length() - 2;
            if (text.length() <= len) {
                len = text.length();
            }
            text = text.substring(0, len) + ">>" + entityUrl;
            shareParams.setText(text);
        }

        if (!FileUtils.isBlank(imageUrl)) {
            imageUrl = ImageType.NORMAL.withImageType(imageUrl);
            shareParams.setImageUrl(imageUrl);
        }

        platform.setPlatformActionListener(listener);
        share();
    }

    @Override
    public void shareSilently(PlatformActionListener listener){
        shareWithListener(listener);
    }

    public static void authorize(PlatformActionListener listener) {
        ShareSDK.initSDK(MyApplication.getInstance());
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(listener); // 设置分享事件回调
        sinaWeibo.removeAccount(); // 冲掉之前的授权
        ShareSDK.removeCookieOnAuthorize(true);
        // Sets SSO to false, the opposite of the true set in the constructor, before authorizing
        // with the extra permission.
        sinaWeibo.SSOSetting(false);
        sinaWeibo.authorize(new String[]{"follow_app_official_microblog"});
    }

    public static void reauthorize(PlatformActionListener listener)
    {
        authorize(listener);
    }

}
