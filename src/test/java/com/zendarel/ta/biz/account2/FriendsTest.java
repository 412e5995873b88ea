package com.zendarel.ta.biz.account2;

import static com.zendarel.ta.biz.account2.FriendSteps.areFriends;
import static com.zendarel.ta.biz.account2.FriendSteps.befriend;
import static com.zendarel.ta.biz.account2.FriendSteps.entity;
import static com.zendarel.ta.biz.account2.FriendSteps.friendsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import apiserver.Content;
import apiserver.UserArea;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 29-32, 37 and 38: other users' profiles, befriending, blacklist, the friend list, search, recommendations. */
public class FriendsTest extends FreshProcessTest {

    /**
     * Job 29: a friend's name in the friend list opens their profile with the entities they show;
     * an entity opens its page.
     */
    @Test
    public void friendRowOpensTheirProfileWithTheirEntities() throws Exception {
        JSONObject amy = account("13910000291", "secret1", "amy29");
        JSONObject bob = account("13910000292", "secret2", "bob29");
        befriend(server.store, amy.getLong("uid"), bob.getLong("uid"));
        entity(server.store, bob.getLong("uid"), "Bob's cat");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.clickText("bob29");
        String screen = app.screen();
        assertTrue(screen, screen.contains("@tv_uname \"bob29\""));
        assertTrue(screen, screen.contains("@tv_ename \"Bob's cat\""));
        assertTrue(screen, screen.contains("@btn_action \"已是好友\""));
        app.clickText("Bob's cat");
        assertTrue(app.screen(), app.screen().contains("@tv_title \"Bob's cat\""));
    }

    /**
     * Job 30: amy finds bob, who verifies friend requests, and sends one with a message; bob sees
     * it among his new friends, accepts, sets a remark and follows the entity of amy's he picks.
     */
    @Test
    public void inviteWithMessageThenAcceptRemarkAndFollow() throws Exception {
        JSONObject amy = account("13910000301", "secret1", "amy30");
        JSONObject bob = account("13910000302", "secret2", "bob30");
        long a = amy.getLong("uid"), b = bob.getLong("uid");
        Content.Ent amysCat = entity(server.store, a, "Amy's cat");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("btn_left");
        app.type("filter_edit", "bob30");
        app.clickText("bob30");
        app.click("btn_action");
        app.typeInDialog("I'm Amy from school");
        app.clickText("确定");
        assertTrue(app.screen(), app.screen().contains("@btn_action \"已邀请\""));
        assertFalse(areFriends(server.store, a, b));

        FriendSteps.switchUser(app, "13910000302", "secret2");
        friendsTab(app, false);
        assertTrue(app.screen(), app.screen().contains("@tv_count \"1\""));
        app.click("rl_new_friend");
        assertTrue(app.screen(), app.screen().contains("@tv_msg \"I'm Amy from school\""));
        app.clickText("接受");
        app.type("edit_msg", "Amy A");
        app.click("btn_right");
        app.clickText("Amy's cat");
        app.click("tv_confirm");
        assertTrue(areFriends(server.store, a, b));
        assertEquals("Amy A", server.store.area(UserArea.Records.class).memoName(b, a));
        assertTrue(amysCat.followers.contains(b));
    }

    /** Job 31: from a friend's profile, put them on the blacklist and remove them as a friend. */
    @Test
    public void blacklistAndRemoveFriendFromTheirProfile() throws Exception {
        JSONObject amy = account("13910000311", "secret1", "amy31");
        JSONObject bob = account("13910000312", "secret2", "bob31");
        long a = amy.getLong("uid"), b = bob.getLong("uid");
        befriend(server.store, a, b);
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.clickText("bob31");
        app.click("btn_right");
        app.click("cb_choose_isblack");
        assertTrue(app.screen(), server.store.area(UserArea.Records.class).isBlack(a, b));
        app.click("tv_remove");
        app.click("btn_right"); // confirms "delete friend bob31?"
        assertFalse(areFriends(server.store, a, b));
        assertTrue(app.screen(), app.screen().contains("@btn_action \"加好友\""));
    }

    /**
     * Job 32: the friend list groups friends under their letters with a side bar to jump by; a
     * long press sets a remark or deletes the friend.
     */
    @Test
    public void friendListRemarkAndDelete() throws Exception {
        JSONObject amy = account("13910000321", "secret1", "amy32");
        long a = amy.getLong("uid");
        String[] names = {"bob32", "cat32", "dan32", "eve32", "zed32"};
        long[] uids = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            uids[i] = account("1391000033" + i, "pw", names[i]).getLong("uid");
            befriend(server.store, a, uids[i]);
        }
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        String list = app.screen();
        assertTrue(list, list.indexOf("@tv_catalog \"B\"") < list.indexOf("bob32") && !list.contains("zed32"));
        FriendSteps.touchSideBar(app, "sb_sidebar", 'Z');
        list = app.screen();
        assertTrue(list, list.indexOf("@tv_catalog \"Z\"") < list.indexOf("zed32"));
        FriendSteps.touchSideBar(app, "sb_sidebar", 'A');

        app.longClickText("cat32");
        app.clickText("设置备注名");
        app.type("edit_msg", "Kitty");
        app.click("btn_right");
        assertEquals("Kitty", server.store.area(UserArea.Records.class).memoName(a, uids[1]));
        FriendSteps.touchSideBar(app, "sb_sidebar", 'K');
        assertTrue(app.screen(), app.screen().contains("Kitty(cat32)"));

        app.longClickText("dan32");
        app.clickText("删除好友");
        app.click("btn_right");
        assertFalse(areFriends(server.store, a, uids[2]));
        assertFalse(app.screen(), app.screen().contains("dan32"));
    }

    /** Job 37: searching users by part of the name lists who matches; a tap opens that user's profile. */
    @Test
    public void searchUsersAndOpenOne() throws Exception {
        JSONObject amy = account("13910000371", "secret1", "amy37");
        account("13910000372", "secret2", "robin37");
        account("13910000373", "secret3", "roberta37");
        account("13910000374", "secret4", "zoe37");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("btn_left");
        app.type("filter_edit", "rob");
        String found = app.screen();
        assertTrue(found, found.contains("\"robin37\"") && found.contains("\"roberta37\"") && !found.contains("zoe37"));
        app.clickText("roberta37");
        assertTrue(app.screen(), app.screen().contains("@tv_uname \"roberta37\""));
        assertTrue(app.screen(), app.screen().contains("@btn_action \"加好友\""));
    }

    /**
     * Job 38: "people you may be interested in" lists whom the server recommends (here a friend's
     * friend, with the entities they show) and opens their profile.
     */
    @Test
    public void recommendedUsersOpenTheirProfile() throws Exception {
        JSONObject amy = account("13910000381", "secret1", "amy38");
        JSONObject bob = account("13910000382", "secret2", "bob38");
        JSONObject cyd = account("13910000383", "secret3", "cyd38");
        befriend(server.store, amy.getLong("uid"), bob.getLong("uid"));
        befriend(server.store, bob.getLong("uid"), cyd.getLong("uid"));
        entity(server.store, cyd.getLong("uid"), "Cyd's garden");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("rl_interested_friend");
        String list = app.screen();
        assertTrue(list, list.contains("\"cyd38\"") && list.contains("1位共同好友") && !list.contains("bob38"));
        app.clickText("cyd38");
        assertTrue(app.screen(), app.screen().contains("@tv_uname \"cyd38\""));
    }
}
