package com.zendarel.ta.biz.account2;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 24: the five privacy switches, stored by the server and shown again when the screen reopens. */
public class PrivacyTest extends FreshProcessTest {

    private static final String[] BOXES = {"cb_friend_verifiable", "cb_unfriend_visitable",
            "cb_unfriend_msg_blocked", "cb_entity_notifiable", "cb_entity_followed"};

    private static String boxes(AppDriver app) {
        StringBuilder sb = new StringBuilder();
        for (String box : BOXES) {
            sb.append(((CheckBox) app.find(box)).isChecked() ? 1 : 0);
        }
        return sb.toString();
    }

    @Test
    public void everySwitchIsStoredAndReadBack() throws Exception {
        JSONObject user = account("13800000024", "secret1", "amy");
        AppDriver app = loggedIn(user);
        app.click("tv_i_know"); // the home screen's first-run guide
        app.click("drawer_private_setting");
        // new account: verification on, strangers may visit, their messages pass, notifications on, follows allowed
        assertEquals("10011", boxes(app));

        for (String box : BOXES) {
            app.click(box);
        }
        assertEquals(0, user.getInt("friend_verifiable"));
        assertEquals(0, user.getInt("world_visible"));
        assertEquals(1, user.getInt("unfriend_msg_blocked"));
        assertEquals(0, user.getInt("entity_notifiable"));
        assertEquals(0, user.getInt("entity_followed"));

        app.back();
        app.click("drawer_private_setting");
        assertEquals("01100", boxes(app));
    }

    @Test
    public void theStrangersBoxSaysWhatCheckingItDoes() throws Exception {
        JSONObject user = account("13800000124", "secret2", "bob");
        AppDriver app = loggedIn(user);
        app.click("tv_i_know");
        app.click("drawer_private_setting");
        TextView label = (TextView) ((ViewGroup) app.find("rl_unfriend_visitable")).getChildAt(0);
        assertEquals("禁止陌生人查看", label.getText().toString());
        app.click("cb_unfriend_visitable");
        assertEquals(0, user.getInt("world_visible"));
    }
}
