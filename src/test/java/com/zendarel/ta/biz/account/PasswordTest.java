package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.common.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;

public class PasswordTest extends AppTest {

    @Test
    public void forgottenPasswordIsResetByCaptchaThenLogsIn() throws Exception {
        JSONObject user = account("13700110021", "oldpass1", "cat");
        AppDriver app = toFindPassword();
        app.type("et_mobile", "13700110021");
        app.type("et_password", "newpass1");
        app.click("btn_next");
        app.advance(61000); // the resend countdown
        app.click("tv_retry");
        app.type("et_captcha", UserArea.lastCaptcha("13700110021"));
        app.click("btn_next");
        assertEquals(app.app.getString(R.string.reset_password_success), app.toast());
        assertEquals("newpass1", user.getString("password"));

        // back on the login screen, the new password logs in
        app.type("et_mobile", "13700110021");
        app.type("et_password", "newpass1");
        app.click("btn_confirm");
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        assertEquals(user.getLong("uid"), SessionManager.getInstance().getSession().uid);
    }

    @Test
    public void findPasswordRefusesBadInputUnknownMobileAndWrongCaptcha() throws Exception {
        JSONObject user = account("13700110022", "oldpass2", "dan");
        AppDriver app = toFindPassword();
        app.type("et_mobile", "1370011");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_mobile_valid_fail)));
        app.advance(1500); // the message goes
        app.type("et_mobile", "13700110022");
        app.type("et_password", "");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_pwd_valid_empty_fail)));
        app.advance(1500); // the message goes
        app.type("et_password", "12345");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_pwd_valid_len_fail)));
        app.advance(1500); // the message goes
        app.type("et_mobile", "13700110029");
        app.type("et_password", "newpass2");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains("50010106")); // account not found
        app.advance(1500); // the message goes

        app.type("et_mobile", "13700110022");
        app.click("btn_next");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_captcha_valid_empty_fail)));
        app.advance(1500); // the message goes
        String captcha = UserArea.lastCaptcha("13700110022");
        app.type("et_captcha", captcha.equals("000000") ? "111111" : "000000");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains("50020108")); // captcha invalid
        assertEquals("oldpass2", user.getString("password"));
    }

    @Test
    public void changePasswordWhileLoggedInByCaptcha() throws Exception {
        JSONObject user = account("13700110023", "oldpass3", "eve");
        AppDriver app = loggedIn(user);
        app.click("drawer_account");
        app.click("ll_modify_pwd");
        app.advance(61000); // the resend countdown
        app.click("tv_retry");
        app.type("et_captcha", UserArea.lastCaptcha("13700110023"));
        app.type("et_password", "newpass3");
        app.click("btn_next");
        assertEquals(app.app.getString(R.string.edit_success), app.toast());
        assertEquals("newpass3", user.getString("password"));
        assertTrue(app.screen(), app.find("btn_logout") != null); // back on the account screen
    }

    /** A returning user's app, at the forgot-password screen. */
    private AppDriver toFindPassword() {
        AppDriver app = AppDriver.launch();
        app.advance(2500); // first launch: the guide
        app.back();
        app.click("btn_switch"); // to login mode
        app.click("tv_forget");
        return app;
    }
}
