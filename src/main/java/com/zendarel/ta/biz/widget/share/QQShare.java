/*
 * Shares to QQ through ShareSDK. The constructor selects the QQ platform with SSO set and a QQ
 * params object. Both share methods copy the title, the title link taken from shareUrl, the text
 * cut to 50 characters and the image URL with the normal type into the params, skipping blank
 * fields. They then set the listener and call the inherited share(). Only shareWithListener adds
 * audioUrl as a music link.
 */
package com.zendarel.ta.biz.widget.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.lib.util.FileUtils;

public class QQShare extends ShareHelper {

    public QQShare(){
        platform = ShareSDK.getPlatform(QQ.NAME);
        platform.SSOSetting(true);
        shareParams = new QQ.ShareParams();
    }

    @Override
    public void shareWithListener(PlatformActionListener listener){
        if (!FileUtils.isBlank(title)){
            shareParams.setTitle(title);
        }
        if (!FileUtils.isBlank(shareUrl)){
            shareParams.setTitleUrl(shareUrl);
        }

        if (!FileUtils.isBlank(text)){
            // The text keeps at most 50 characters: an 80-character text becomes its first 50, and
            // a 30-character text stays whole.
            int len = 50;
            if (text.length() <= len){
                len = text.length();
            }
            if (text != null) {
                text = text.substring(0, len);
            }
            shareParams.setText(text);
        }

        if (!FileUtils.isBlank(imageUrl)){
            // The field itself is replaced by the typed URL before it is set on the params.
            imageUrl = ImageType.NORMAL.withImageType(imageUrl);
            shareParams.setImageUrl(imageUrl);
        }

        if (!FileUtils.isBlank(audioUrl)){
            shareParams.setMusicUrl(audioUrl);
        }
        platform.setPlatformActionListener(listener);
        share();
    }

    @Override
    public void shareSilently(PlatformActionListener listener){
        if (!FileUtils.isBlank(title)){
            shareParams.setTitle(title);
        }
        if (!FileUtils.isBlank(shareUrl)){
            shareParams.setTitleUrl(shareUrl);
        }

        if (!FileUtils.isBlank(text)){
            int len = 50;
            if (text.length() <= len){
                len = text.length();
            }
            if (text != null) {
                text = text.substring(0, len);
            }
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
     * Clears the stored QQ account and cookies, then starts a new login that reports to the
     * listener. reauthorize repeats these steps exactly.
     */
    public static void authorize(PlatformActionListener listener) {
        ShareSDK.initSDK(MyApplication.getInstance());
        Platform qqSpace = ShareSDK.getPlatform(QQ.NAME);
        qqSpace.setPlatformActionListener(listener); // 设置分享事件回调
        qqSpace.removeAccount(); // 冲掉之前的授权
        ShareSDK.removeCookieOnAuthorize(true);
        qqSpace.authorize();
    }

    public static void reauthorize(PlatformActionListener listener) {
        ShareSDK.initSDK(MyApplication.getInstance());
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.removeAccount(); // 冲掉之前的授权
        ShareSDK.removeCookieOnAuthorize(true);
        platform.authorize();
    }
}
