package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.activity.StartActivity;
import com.zendarel.ta.common.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logInWithMobileAndPasswordOpensTheMainScreen() throws Exception {
        JSONObject user = account("13800000001", "secret1", "amy");
        AppDriver app = AppDriver.launch();
        app.advance(2500); // first launch: the guide
        app.back();
        app.click("btn_switch"); // to login mode
        app.type("et_mobile", "13800000001");
        app.type("et_password", "secret1");
        app.click("btn_confirm");
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        assertEquals(user.getLong("uid"), SessionManager.getInstance().getSession().uid);
    }

    @Test
    public void wrongPasswordAndUnknownMobileAreRefused() throws Exception {
        account("13800000002", "secret2", "bob");
        AppDriver app = AppDriver.launch();
        app.advance(2500);
        app.back();
        app.click("btn_switch");
        app.type("et_mobile", "13800000002");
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
