/*
 * Shares to WeChat Moments through ShareSDK. In shareWithListener, shareType 1 sends the text
 * alone, capped at 500 characters and with the image cleared. Every other type, including a type 1
 * changed to 4 by text over 500 characters, sends a title built as title:text and capped at 30
 * characters. Both paths then add the entity link, the image with the normal type and the music
 * link when they are present. shareSilently takes the title path only, only when a title exists,
 * and adds no music.
 */
package com.zendarel.ta.biz.widget.share;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.lib.util.FileUtils;

public class WechatMomentsShare extends ShareHelper {

    public WechatMomentsShare(){
        platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.SSOSetting(true);
        shareParams = new WechatMoments.ShareParams();
    }

    @Override
    public void shareWithListener(PlatformActionListener listener){
        if (shareType == 1) {
            if (text != null && text.length() > 500) {
                shareType = 4;
            }
            // The image is cleared for every type-1 request, including those just changed to 4.
            imageUrl = "";
        }
        if (shareType == 1){
            // A 320-character text is sent whole. Longer text never reaches this branch, because
            // the check above turned it into type 4.
            int len = 500;
            if (text != null && text.length() <= len){
                len = text.length();
            }
            if (text != null) {
                text = text.substring(0, len);
                shareParams.setText(text);
            }
        } else {
            if (!FileUtils.isBlank(text)){
                title = title + ":" + text;
            }
            // A 10-character title plus ":" plus a 100-character text gives 111 characters, cut to
            // the first 30.
            int len = 30;
            if (title.length() <= len){
                len = title.length();
            }
            title = title.substring(0, len);
            shareParams.setTitle(title);
        }

        if (!FileUtils.isBlank(entityUrl)){
            shareParams.setUrl(entityUrl);
        }

        if (!FileUtils.isBlank(imageUrl)) {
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
            if (!FileUtils.isBlank(text)) {
                title = title + ":" + text;
            }
            int len = 30;
            if (title.length() <= len){
                len = title.length();
            }
            title = title.substring(0, len);
            shareParams.setTitle(title);
        }

        if (!FileUtils.isBlank(entityUrl)){
            shareParams.setUrl(entityUrl);
        }

        if (!FileUtils.isBlank(imageUrl)) {
            imageUrl = ImageType.NORMAL.withImageType(imageUrl);
            shareParams.setImageUrl(imageUrl);
        }
        platform.setPlatformActionListener(listener);
        share();
    }
}
