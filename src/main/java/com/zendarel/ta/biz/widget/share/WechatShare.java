/*
 * Shares to WeChat chats through ShareSDK in two ways. shareWithListener fills the Wechat params
 * from the inherited image, music, title, link and text fields and calls share(). shareSilently,
 * shareMyCard and shareInviteEntity each build a title, a text, an image URL with the normal type
 * and an extInfo query string with its own sat value. They pass these to shareToWechat, which
 * sends a fresh params object straight to the WeChat platform as share type 7. authorize and
 * reauthorize clear the stored account and cookies, then start a new login.
 */
package com.zendarel.ta.biz.widget.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

public class WechatShare extends ShareHelper {

    public WechatShare(){
        platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.SSOSetting(true);
        shareParams = new Wechat.ShareParams();
    }

    @Override
    public void shareWithListener(PlatformActionListener listener){
        // For shareType 1 the image is dropped. Text over 500 characters also changes the type to
        // 4, while the text itself is still cut to 500 below.
        if (shareType == 1) {
            if (text != null && text.length() > 500) {
                shareType = 4;
            }
            imageUrl = "";
        }
        if (!FileUtils.isBlank(imageUrl)) {
            imageUrl = ImageType.NORMAL.withImageType(imageUrl);
            shareParams.setImageUrl(imageUrl);
        }

        if (!FileUtils.isBlank(audioUrl)){
            shareParams.setMusicUrl(audioUrl);
        }

        if (!FileUtils.isBlank(title)){
            shareParams.setTitle(title);
        }
        if (!FileUtils.isBlank(entityUrl)){
            shareParams.setUrl(entityUrl);
        }
        if (!FileUtils.isBlank(text)){
            // A 620-character text becomes its first 500 characters; a 300-character text stays
            // whole.
            int len = 500;
            if (text.length() <= len){
                len = text.length();
            }
            if (text != null) {
                text = text.substring(0, len);
            }
            shareParams.setText(text);
        }

        platform.setPlatformActionListener(listener);
        share();
    }

    @Override
    public void shareSilently(PlatformActionListener listener){
        if (!FileUtils.isBlank(text)){
            int len = 500;
            if (text.length() <= len){
                len = text.length();
            }
            if (text != null) {
                text = text.substring(0, len);
            }
        }

        // The extInfo carries sat=6 and the raw image URL, while the image that is sent gets the
        // normal type applied.
        String extInfo = "sat=6&share_type=1&discover_url=" + imageUrl;
        shareToWechat(title, text, ImageType.NORMAL.withImageType(imageUrl), extInfo, listener);
    }

    /**
     * Shares the logged-in user's card. It needs a session from SessionManager and sends an
     * extInfo holding sat=7, the uid, the name, the avatar link and a timestamp in seconds.
     */
    public static void shareMyCard(PlatformActionListener listener){
        Session session = SessionManager.getInstance().getSession();
        String title=MyApplication.getInstance().getString(R.string.share_mycard_title);
        String text = session.uname;
        final long timestamp = System.currentTimeMillis()/1000;
        String extInfo = "sat=" + 7 + "&share_type=" + 1
                + "&uid=" + session.uid + "&uname=" + session.uname
                + "&uavatar=" + session.avatarUrl
                + "?image_type=2"
                + "+timestamp=" + timestamp;
        shareToWechat(title, text, ImageType.NORMAL.withImageType(session.avatarUrl), extInfo, listener);
    }

    /**
     * The title is formatted with the entity name, the extInfo holds sat=5 and the invite code,
     * and the entity avatar is the image.
     */
    public static void shareInviteEntity(EntitySimpleProfile entityProfile, String code, PlatformActionListener listener){
        String title = String.format(MyApplication.getInstance().getString(R.string.share_invite_entity_owner_title), entityProfile.name);
        String text = MyApplication.getInstance().getString(R.string.share_invite_entity_owner_text);
        String extInfo = "sat=" + 5 + "&share_type=" + 1 + "&code=" + code;
        shareToWechat(title, text, ImageType.NORMAL.withImageType(entityProfile.avatarURL), extInfo, listener);
    }

    /**
     * Uses a plain Platform.ShareParams instead of the helper's fields and skips blank values. It
     * does not call initSDK itself.
     */
    public static void shareToWechat( String title, String text,
                                      String image, String extInfo, PlatformActionListener listener){
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(listener);
        Platform.ShareParams sp = new Platform.ShareParams();
        if (!FileUtils.isBlank(title)){
            sp.setTitle(title);
        }
        if (!FileUtils.isBlank(text)){
            sp.setText(text);
        }
        if (!FileUtils.isBlank(extInfo)){
            sp.setExtInfo(extInfo);
        }
        if (!FileUtils.isBlank(image)){
            sp.setImageUrl(image);
        }
        // 分享类型 7：应用消息
        sp.setShareType(7);
        platform.share(sp);
    }

    /**
     * Clears the stored WeChat account and cookies before a new login. reauthorize repeats exactly
     * these steps.
     */
    public static void authorize(PlatformActionListener listener){
        ShareSDK.initSDK(MyApplication.getInstance());
        Platform post = ShareSDK.getPlatform(Wechat.NAME);
        post.setPlatformActionListener(listener); // 设置分享事件回调
        post.removeAccount(); // 冲掉之前的授权
        ShareSDK.removeCookieOnAuthorize(true);
        post.authorize();
    }

    public static void reauthorize(PlatformActionListener listener)
    {
        ShareSDK.initSDK(MyApplication.getInstance());
        Platform tencentWeibo = ShareSDK.getPlatform(Wechat.NAME);
        tencentWeibo.setPlatformActionListener(listener); // 设置分享事件回调
        tencentWeibo.removeAccount(); // 冲掉之前的授权
        ShareSDK.removeCookieOnAuthorize(true);
        tencentWeibo.authorize();
    }
}
