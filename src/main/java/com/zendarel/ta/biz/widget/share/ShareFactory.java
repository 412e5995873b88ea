package com.zendarel.ta.biz.widget.share;

/**
 * Maps a share-type number to a platform helper: 0 Sina Weibo, 1 WeChat, 2 WeChat Moments, 3 QQ
 * and 5 Douban. Any other value, 4 included, returns null, so callers must check the result.
 */
public class ShareFactory{

    public static ShareHelper create(int shareType){
        ShareHelper shareHelper = null;
        switch(shareType){
            case 0:
                shareHelper = new SinaWeiboShare();
                break;
            case 1:
                shareHelper = new WechatShare();
                break;
            case 2:
                shareHelper = new WechatMomentsShare();
                break;
            case 3:
                shareHelper = new QQShare();
                break;
            case 5:
                shareHelper = new DoubanShare();
                break;
            default:
                break;
        }
        return shareHelper;
    }
}
