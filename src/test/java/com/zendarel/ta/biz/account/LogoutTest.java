package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.biz.activity.StartActivity;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.common.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LogoutTest extends AppTest {

    @Test
    public void logOutFromTheAccountScreenReturnsToLogin() throws Exception {
        JSONObject user = account("13700110041", "secret1", "kim");
        AppDriver app = loggedIn(user);
        String sid = SessionManager.getInstance().getSession().sessionId;
        app.click("drawer_account");
        app.click("btn_logout");
        loggedOutAtLogin(app);
        assertFalse(server.store.sessions.containsKey(sid)); // the server ended the session too
    }

    @Test
    public void anExpiredSessionLogsOutFromAnyScreen() throws Exception {
        JSONObject user = account("13700110042", "secret2", "lee");
        AppDriver app = loggedIn(user);
        server.store.sessions.remove(SessionManager.getInstance().getSession().sessionId); // ended elsewhere
        app.click("drawer_account");
        assertTrue(app.screen(), app.screen().contains("50020112")); // session not exist, with the logout button
        app.click("btn_right");
        loggedOutAtLogin(app);
    }

    private static void loggedOutAtLogin(AppDriver app) {
        assertEquals(app.screen(), StartActivity.class, app.current().getClass());
        assertNotNull(app.screen(), app.find("btn_confirm"));
        assertFalse(SessionManager.getInstance().isSessionValid());
        // the closed home screen no longer hears the entity list (the next user's answers crashed it)
        assertEquals("[]", ReflectionHelpers.getField(RelatedEntityProvider.getInstance(), "observers").toString());
    }
}
