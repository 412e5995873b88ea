package com.zendarel.ta.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.activity.StartActivity;

import org.junit.Test;

public class SessionStorageTest extends FreshProcessTest {

    @Test
    public void loginOutlivesARestartAndLogoutEndsIt() throws Exception {
        account("13800001906", "secret1", "amy");
        AppDriver app = AppDriver.launch();
        app.advance(2500);
        app.back();
        app.click("btn_switch");
        app.type("et_mobile", "13800001906");
        app.type("et_password", "secret1");
        app.click("btn_confirm");
        assertEquals(MainActivity.class, app.current().getClass());

        app = restart();
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());

        app.click("drawer_account");
        app.click("btn_logout");
        assertEquals(app.screen(), StartActivity.class, app.current().getClass());

        app = restart();
        assertEquals(StartActivity.class, app.current().getClass());
        assertNotNull(app.screen(), app.find("et_mobile"));
        // who has logged in here before gets the login form, not the sign-up one
        assertEquals(app.app.getString(R.string.label_mobile_login), ((TextView) app.find("btn_confirm")).getText().toString());
    }
}
