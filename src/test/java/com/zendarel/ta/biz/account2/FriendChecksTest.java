package com.zendarel.ta.biz.account2;

import static com.zendarel.ta.biz.account2.FriendSteps.areFriends;
import static com.zendarel.ta.biz.account2.FriendSteps.befriend;
import static com.zendarel.ta.biz.account2.FriendSteps.friendsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import apiserver.UserArea;

import org.json.JSONObject;
import org.junit.Test;

/** The checks the friend, contact and group screens make, and what they keep consistent. */
public class FriendChecksTest extends FreshProcessTest {

    private UserArea.Records records() {
        return server.store.area(UserArea.Records.class);
    }

    /** A friend accepted on the new-friends screen is offered by the friend picker at once. */
    @Test
    public void friendAcceptedNowIsInThePicker() throws Exception {
        JSONObject amy = account("13940000011", "secret1", "amyC1");
        JSONObject bob = account("13940000012", "secret2", "bobC1");
        JSONObject eve = account("13940000013", "secret3", "eveC1");
        befriend(server.store, amy.getLong("uid"), bob.getLong("uid"));
        records().invite(eve.getLong("uid"), amy.getLong("uid"), 3, null);
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("rl_new_friend");
        app.clickText("接受");
        app.click("btn_left"); // no remark
        app.back();
        app.click("rl_friend_group");
        app.click("btn_right");
        app.clickItem("grid_view", 0); // add members
        String picker = app.screen();
        assertTrue(picker, picker.contains("\"bobC1\"") && picker.contains("\"eveC1\""));
    }

    private static void openProfile(AppDriver app, String name) {
        app.click("btn_left"); // the friends tab's user search
        app.type("filter_edit", name);
        app.clickText(name);
    }

    /**
     * A profile offers what the relationship allows: nothing on my own, nothing to someone who
     * blocked me, no entities of a stranger who hides them, and a plain request (no message asked)
     * to someone who doesn't verify requests, who is then a friend at once.
     */
    @Test
    public void profileActionsFollowTheRelationship() throws Exception {
        JSONObject amy = account("13940000021", "secret1", "amyC2");
        JSONObject bob = account("13940000022", "secret2", "bobC2");
        JSONObject cyd = account("13940000023", "secret3", "cydC2");
        records().block(bob.getLong("uid"), amy.getLong("uid"));
        cyd.put("world_visible", 0).put("friend_verifiable", 0);
        FriendSteps.entity(server.store, cyd.getLong("uid"), "Cyd's secret");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);

        openProfile(app, "amyC2");
        assertFalse(app.screen(), app.screen().contains("@btn_action"));
        app.back();
        app.back();
        openProfile(app, "bobC2");
        assertFalse(app.screen(), app.screen().contains("@btn_action"));
        app.back();
        app.back();
        openProfile(app, "cydC2");
        assertFalse(app.screen(), app.screen().contains("Cyd's secret"));
        app.click("btn_action");
        assertTrue(areFriends(server.store, amy.getLong("uid"), cyd.getLong("uid")));
    }

    /** A friend request's message is cut at 30 characters, a remark at 15. */
    @Test
    public void requestMessageAndRemarkAreCut() throws Exception {
        JSONObject amy = account("13940000031", "secret1", "amyC3");
        JSONObject bob = account("13940000032", "secret2", "bobC3");
        JSONObject cyd = account("13940000033", "secret3", "cydC3");
        befriend(server.store, amy.getLong("uid"), cyd.getLong("uid"));
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        openProfile(app, "bobC3");
        app.click("btn_action");
        app.typeInDialog("0123456789012345678901234567890123456789");
        app.clickText("确定");
        assertTrue(records().invited(amy.getLong("uid"), bob.getLong("uid")));
        app.back();
        app.back();
        app.back();

        app.longClickText("cydC3");
        app.clickText("设置备注名");
        app.type("edit_msg", "a remark that is far too long");
        app.click("btn_right");
        assertEquals("a remark that i", records().memoName(amy.getLong("uid"), cyd.getLong("uid")));
    }

    /** A group is not saved without a name; an empty name is not taken either. */
    @Test
    public void groupNeedsAName() throws Exception {
        JSONObject amy = account("13940000041", "secret1", "amyC4");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("rl_friend_group");
        app.click("btn_right");
        app.click("btn_right"); // save
        assertEquals("请输入分组名称", app.toast());
        app.click("rl_gname");
        app.click("btn_save");
        assertEquals("名字不能为空", app.toast());
        assertTrue(records().groups(amy.getLong("uid")).isEmpty());
    }

    /** Members already in a group stay picked in the picker; only the new ones are added. */
    @Test
    public void pickerKeepsGroupMembersAndAddsNewOnes() throws Exception {
        JSONObject amy = account("13940000051", "secret1", "amyC5");
        long a = amy.getLong("uid");
        long bob = account("13940000052", "pw", "bobC5").getLong("uid");
        long cyd = account("13940000053", "pw", "cydC5").getLong("uid");
        befriend(server.store, a, bob);
        befriend(server.store, a, cyd);
        long gid = records().newGroup(server.store, a, "Pals", bob);
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("rl_friend_group");
        app.clickText("Pals");
        app.clickItem("grid_view", 1); // add members
        app.clickText("bobC5"); // already in: stays picked
        app.clickText("cydC5");
        assertTrue(app.screen(), app.screen().contains("@btn_confirm \"确定(2)\""));
        app.click("btn_confirm");
        assertEquals(java.util.Arrays.asList(bob, cyd), records().groupMembers(gid));
    }

    /** A contact renamed in the phone book since the upload gets no text message. */
    @Test
    public void noTextMessageToAContactNoLongerInThePhoneBook() throws Exception {
        JSONObject amy = account("13940000061", "secret1", "amyC6");
        FriendSteps.phoneBook("9", "Dan", "13940000069");
        AppDriver app = loggedIn(amy);
        friendsTab(app, true);
        FriendSteps.phoneBook("9", "Daniel", "13940000069");
        app.click("btn_right");
        app.click("rl_contact");
        app.clickText("短信邀请");
        assertEquals(null, app.outsideIntent());
    }
}
