package com.zendarel.ta.biz.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Job 26: the blacklist, reached from the privacy settings: it lists the blocked users and unblocks one. */
public class BlacklistTest extends FreshProcessTest {

    @Test
    public void listAndUnblock() throws Exception {
        JSONObject user = account("13800000031", "secret1", "amy");
        long bob = account("13800000032", "secret1", "bob").getLong("uid");
        long cat = account("13800000033", "secret1", "cat").getLong("uid");
        UserArea.Records records = server.store.area(UserArea.Records.class);
        records.block(user.getLong("uid"), bob);
        records.block(user.getLong("uid"), cat);

        AppDriver app = loggedIn(user);
        app.click("tv_i_know"); // the home screen's first-run guide
        app.click("drawer_private_setting");
        app.click("rl_blacklist");
        String screen = app.screen();
        assertTrue(screen, screen.contains("\"bob\"") && screen.contains("\"cat\""));

        app.click("btn_del_black"); // the first row: cat, blocked last
        assertEquals(Arrays.asList(bob), records.blacklist(user.getLong("uid")));
        screen = app.screen();
        assertTrue(screen, screen.contains("\"bob\"") && !screen.contains("\"cat\""));
    }
}
