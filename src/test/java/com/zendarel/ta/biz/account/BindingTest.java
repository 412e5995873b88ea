package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class BindingTest extends AppTest {

    /** Button on the account screen, ShareSDK platform name, the server's name for it. */
    private static final String[][] PLATFORMS = {{"btn_weibo", "SinaWeibo", "weibo"}, {"btn_qq", "QQ", "qq"},
            {"btn_douban", "Douban", "douban"}, {"btn_weixin", "Wechat", "weixin"}};

    @After
    public void forgetAccounts() {
        for (String[] p : PLATFORMS) {
            for (String key : new String[]{"userId", "token", "unionid"}) {
                System.clearProperty("sharesdk." + p[1] + "." + key);
            }
        }
    }

    @Test
    public void accountScreenShowsTheLoginBindings() throws Exception {
        JSONObject user = account("13700110031", "secret1", "fay");
        user.put("qq_uid", "acct-qq-31");
        AppDriver app = loggedIn(user);
        app.click("drawer_account");
        assertEquals("13700110031", text(app, "tv_mobile"));
        assertEquals(app.app.getString(R.string.label_change_bind), text(app, "btn_mobile"));
        assertEquals(app.app.getString(R.string.label_unbind), text(app, "btn_qq"));
        assertEquals(app.app.getString(R.string.label_bind), text(app, "btn_weibo"));
        assertEquals(app.app.getString(R.string.label_bind), text(app, "btn_douban"));
        assertEquals(app.app.getString(R.string.label_bind), text(app, "btn_weixin"));
    }

    @Test
    public void bindAFirstMobileThenChangeIt() throws Exception {
        JSONObject user = UserArea.newUser(server.store, "gus", 1, null); // signed up with QQ: no mobile
        user.put("qq_uid", "acct-qq-32");
        AppDriver app = loggedIn(user);
        app.click("drawer_account");
        app.click("btn_mobile");
        app.type("et_mobile", "13700110032");
        app.type("et_password", "secret2");
        app.click("btn_next");
        app.type("et_captcha", UserArea.lastCaptcha("13700110032"));
        app.click("btn_next");
        assertEquals(app.app.getString(R.string.tips_account_bond_mobile_success), app.toast());
        assertEquals("13700110032", text(app, "tv_mobile"));
        assertEquals("secret2", user.getString("password"));

        // change it: the password first, then a captcha to the new mobile
        app.click("btn_mobile");
        app.type("et_content", "secret2");
        app.click("btn_right");
        app.type("et_mobile", "13700110033");
        app.click("btn_next");
        app.type("et_captcha", UserArea.lastCaptcha("13700110033"));
        app.click("btn_next");
        assertEquals("13700110033", text(app, "tv_mobile"));
        assertEquals("13700110033", user.getString("mobile"));
    }

    @Test
    public void bindAndUnbindEachPlatformWithThePassword() throws Exception {
        JSONObject user = account("13700110034", "secret4", "hal");
        AppDriver app = loggedIn(user);
        app.click("drawer_account");
        for (String[] p : PLATFORMS) {
            System.setProperty("sharesdk." + p[1] + ".userId", "acct-" + p[2] + "-34");
            System.setProperty("sharesdk." + p[1] + ".unionid", "acct-" + p[2] + "-union-34");
            System.setProperty("sharesdk." + p[1] + ".token", "acct-" + p[2] + "-token");
            app.click(p[0]);
            app.type("et_content", "secret4");
            app.click("btn_right");
            assertEquals(app.screen(), app.app.getString(R.string.label_unbind), text(app, p[0]));
            assertEquals(p[2].equals("weixin") ? "acct-weixin-union-34" : "acct-" + p[2] + "-34",
                    user.getString(p[2] + "_uid"));

            app.click(p[0]);
            app.type("et_content", "secret4");
            app.click("btn_right");
            assertEquals(app.screen(), app.app.getString(R.string.label_bind), text(app, p[0]));
            assertFalse(user.has(p[2] + "_uid"));
        }
    }

    @Test
    public void bindingRefusesNoMobileAWrongPasswordAndATakenMobile() throws Exception {
        account("13700110035", "secret5", "ida");
        JSONObject user = UserArea.newUser(server.store, "jon", 1, null);
        user.put("douban_uid", "acct-douban-36");
        AppDriver app = loggedIn(user);
        app.click("drawer_account");
        app.click("btn_weibo"); // no mobile bound yet
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.alert_msg_bind_mobile)));
        app.click("btn_right");

        app.click("btn_mobile");
        app.type("et_mobile", "13700110036");
        app.click("btn_next");
        shows(app, app.app.getString(R.string.input_pwd_valid_empty_fail));
        app.type("et_password", "12345");
        app.click("btn_next");
        shows(app, app.app.getString(R.string.input_pwd_valid_len_fail));
        app.type("et_mobile", "13700110035");
        app.type("et_password", "secret6");
        app.click("btn_next");
        shows(app, "50010115"); // the mobile has an account
        app.type("et_mobile", "13700110036");
        app.click("btn_next");
        String captcha = UserArea.lastCaptcha("13700110036");
        app.type("et_captcha", captcha.equals("000000") ? "111111" : "000000");
        app.click("btn_next");
        shows(app, "50020108"); // captcha invalid
        app.type("et_captcha", captcha);
        app.click("btn_next");
        assertEquals("13700110036", text(app, "tv_mobile"));

        app.click("btn_mobile"); // a change needs the right password
        app.type("et_content", "wrong66");
        app.click("btn_right");
        shows(app, "50010109");
        assertEquals("13700110036", user.getString("mobile"));
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The screen shows this message; then it goes, as it does by itself. */
    private static void shows(AppDriver app, String message) {
        assertTrue(app.screen(), app.screen().contains(message));
        app.advance(1500);
    }
}
