package com.zendarel.ta.biz.widget.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.sharesdk.framework.Platform;

import com.umeng.analytics.MobclickAgent;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

public class ShareCardTest extends FreshProcessTest {

    /** "Share my card" sends the user's card to WeChat and tells the user it went out. */
    @Test
    public void myCardIsSharedToWechat() throws Exception {
        JSONObject amy = account("13800001940", "secret1", "amy");
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("tv_i_know");
        MobclickAgent.events.clear();
        Platform.lastShared = null;
        app.click("drawer_profile");
        app.click("header_nav", "btn_right"); // 分享名片

        Platform.ShareParams card = Platform.lastShared;
        assertEquals("我的名片", card.title);
        assertEquals("amy", card.text);
        assertTrue(card.extInfo, card.extInfo.contains("uid=" + amy.getLong("uid")));
        assertEquals("invite_friend", MobclickAgent.events.get(0).id);
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("分享成功", String.valueOf(shown.tickerText));
    }
}
