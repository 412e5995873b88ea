package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.activity.StartActivity;
import com.zendarel.ta.common.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logInWithMobileAndPasswordOpensTheMainScreen() throws Exception {
        JSONObject user = account("13800000001", "secret1", "amy").put("uavatar", server.store.keepFile("amy.jpg", new byte[1]));
        AppDriver app = AppDriver.launch();
        app.advance(2500); // first launch: the guide
        app.back();
        app.click("btn_switch"); // to login mode
        app.type("et_mobile", "13800000001");
        app.type("et_password", "secret1");
        app.click("btn_confirm");
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        assertEquals(user.getLong("uid"), SessionManager.getInstance().getSession().uid);
        cardsAndSharedCardName(app, "amy", user.getString("uavatar"));
    }

    @Test
    public void logInWithABoundWeiboAccountNamesTheHomeCards() throws Exception {
        JSONObject user = account("13800000003", "secret3", "lin").put("weibo_uid", "lin-weibo")
                .put("uavatar", server.store.keepFile("lin.jpg", new byte[1]));
        System.setProperty("sharesdk.SinaWeibo.userId", "lin-weibo");
        System.setProperty("sharesdk.SinaWeibo.token", "lin-token");
        try {
            AppDriver app = AppDriver.launch();
            app.advance(2500);
            app.back();
            app.click("btn_weibo_login");
            assertEquals(app.screen(), MainActivity.class, app.current().getClass());
            cardsAndSharedCardName(app, "lin", user.getString("uavatar"));
        } finally {
            System.clearProperty("sharesdk.SinaWeibo.userId");
            System.clearProperty("sharesdk.SinaWeibo.token");
        }
    }

    @Test
    public void shortFieldsWrongPasswordAndUnknownMobileAreRefused() throws Exception {
        account("13800000002", "secret2", "bob");
        AppDriver app = AppDriver.launch();
        app.advance(2500);
        app.back();
        app.click("btn_switch");
        app.type("et_mobile", "1380000000");
        app.click("btn_confirm");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_mobile_valid_fail)));
        app.advance(1500); // the message goes
        app.type("et_mobile", "13800000002");
        app.click("btn_confirm");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_pwd_valid_empty_fail)));
        app.advance(1500);
        app.type("et_password", "wrong");
        app.click("btn_confirm");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_pwd_valid_len_fail)));
        app.advance(1500);
        app.type("et_password", "wrong22");
        app.click("btn_confirm");
        assertTrue(app.screen(), app.screen().contains("50010109")); // password mismatch, shown
        assertEquals(StartActivity.class, app.current().getClass());

        app.back(); // closes the error
        app.type("et_mobile", "13800000009");
        app.click("btn_confirm");
        assertTrue(app.screen(), app.screen().contains("50010106")); // account not found
    }
}
