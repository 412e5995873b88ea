package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.prefs.PrefsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class ThirdPartyLoginTest extends AppTest {

    /** Login button, ShareSDK platform name, the server's name for it. */
    private static final String[][] PLATFORMS = {{"btn_wx_login", "Wechat", "weixin"},
            {"btn_qq_login", "QQ", "qq"}, {"btn_weibo_login", "SinaWeibo", "weibo"},
            {"btn_douban_login", "Douban", "douban"}};

    @After
    public void forgetAccounts() {
        for (String[] p : PLATFORMS) {
            for (String key : new String[]{"userId", "token", "userName", "unionid"}) {
                System.clearProperty("sharesdk." + p[1] + "." + key);
            }
        }
    }

    @Test
    public void newAccountsSignUpAndABoundAccountLogsIn() throws Exception {
        PrefsHelper.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), true, "pref_key_first_launch2");
        for (String[] p : PLATFORMS) {
            String prefix = "sharesdk." + p[1] + ".";
            System.setProperty(prefix + "userId", "acct-" + p[2] + "-id");
            System.setProperty(prefix + "unionid", "acct-" + p[2] + "-union"); // WeChat logs in by its unionid
            System.setProperty(prefix + "token", p[2] + "-token");
            System.setProperty(prefix + "userName", "acct " + p[2] + " fan");
            AppDriver app = AppDriver.launch();
            app.click(p[0]);
            // a new account: the profile step, with the name from the platform
            assertEquals(app.screen(), "acct " + p[2] + " fan", ((TextView) app.find("et_nickname")).getText().toString());
            app.click("btn_next"); // the consent box is ticked already
            assertEquals(app.screen(), MainActivity.class, app.current().getClass());
            JSONObject user = server.store.users.get(SessionManager.getInstance().getSession().uid);
            assertNotNull(p[2], user);
            assertEquals("acct " + p[2] + " fan", user.getString("uname"));
            assertEquals(p[0].equals("btn_wx_login") ? "acct-weixin-union" : "acct-" + p[2] + "-id", user.getString(p[2] + "_uid"));
            SessionManager.getInstance().clearSession();
        }

        // the Weibo account is bound now: it logs straight in
        long weiboUser = -1;
        for (JSONObject u : server.store.users.values()) {
            if ("acct-weibo-id".equals(u.optString("weibo_uid"))) {
                weiboUser = u.getLong("uid");
            }
        }
        AppDriver app = AppDriver.launch();
        app.click("btn_weibo_login");
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        assertEquals(weiboUser, SessionManager.getInstance().getSession().uid);
    }
}
