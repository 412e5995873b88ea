package com.zendarel.ta.biz.account2;

import static com.zendarel.ta.biz.account2.FriendSteps.befriend;
import static com.zendarel.ta.biz.account2.FriendSteps.friendsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import apiserver.UserArea;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 39-41: friend groups and the friend and group picker. */
public class GroupsTest extends FreshProcessTest {

    private UserArea.Records records() {
        return server.store.area(UserArea.Records.class);
    }

    /** amy and her friends, in this order: the uids. */
    private long[] amyAndFriends(String suffix, String... names) throws Exception {
        long[] uids = new long[names.length + 1];
        uids[0] = account("1393" + suffix + "0", "secret1", "amy" + suffix).getLong("uid");
        for (int i = 0; i < names.length; i++) {
            uids[i + 1] = account("1393" + suffix + (i + 1), "pw", names[i] + suffix).getLong("uid");
            befriend(server.store, uids[0], uids[i + 1]);
        }
        return uids;
    }

    private AppDriver groupsOf(long uid) throws Exception {
        AppDriver app = loggedIn(server.store.users.get(uid));
        friendsTab(app, false);
        app.click("rl_friend_group");
        return app;
    }

    /** Job 39: the groups list shows each group with its members; a member opens their profile. */
    @Test
    public void groupsListShowsMembersAndOpensOne() throws Exception {
        long[] u = amyAndFriends("0039", "bob", "cyd");
        records().newGroup(server.store, u[0], "Family", u[1], u[2]);
        records().newGroup(server.store, u[0], "Work");
        AppDriver app = groupsOf(u[0]);
        String list = app.screen();
        assertTrue(list, list.contains("@tv_gname \"Family\"") && list.contains("@tv_gname \"Work\""));
        ViewGroup familyMembers = (ViewGroup) app.find("ll_members");
        assertEquals(2, familyMembers.getChildCount());
        app.advance(1000);
        familyMembers.getChildAt(1).performClick();
        app.settle();
        assertTrue(app.screen(), app.screen().contains("@tv_uname \"cyd0039\""));
    }

    /**
     * Job 40: a new group gets a name, an avatar and members; then a member is removed, another
     * added, the group renamed, and finally deleted.
     */
    @Test
    public void createEditAndDeleteGroup() throws Exception {
        long[] u = amyAndFriends("0040", "bob", "cyd", "dan");
        AppDriver app = groupsOf(u[0]);
        app.click("btn_right");
        app.answer(Intent.ACTION_PICK, photo(app, "family.jpg"));
        app.click("rl_group_avatar");
        app.clickText("从相册中取");
        app.click("btn_save");
        app.click("rl_gname");
        app.type("et_field", "Family");
        app.click("btn_save");
        app.clickItem("grid_view", 0); // the "add" marker
        app.clickText("bob0040");
        app.clickText("cyd0040");
        app.click("btn_confirm");
        app.click("btn_right"); // save
        assertEquals(1, records().groups(u[0]).size());
        long gid = records().groups(u[0]).get(0);
        assertEquals("Family", records().groupName(gid));
        assertEquals(Arrays.asList(u[1], u[2]), records().groupMembers(gid));
        assertTrue(records().groupAvatar(gid), records().groupAvatar(gid).startsWith("http"));

        app.clickText("Family");
        app.clickItem("grid_view", 3); // the "delete" marker, after bob and cyd
        app.clickItem("grid_view", 0); // bob goes
        app.clickItem("grid_view", 2); // delete mode off
        app.clickItem("grid_view", 1); // "add"
        app.clickText("dan0040");
        app.click("btn_confirm");
        assertEquals(Arrays.asList(u[2], u[3]), records().groupMembers(gid));
        app.click("rl_gname");
        app.type("et_field", "Kin");
        app.click("btn_save");
        assertEquals("Kin", records().groupName(gid));
        app.click("btn_del_group");
        app.click("btn_right");
        assertNull(records().groupName(gid));
        assertTrue(app.screen(), !app.screen().contains("Kin"));
    }

    /**
     * Job 40: in a group's "add member" picker, a current member's avatar is tapped off and two
     * friends are checked: confirming adds those two to the group.
     */
    @Test
    public void addTwoMembersAfterDroppingACurrentOneInThePicker() throws Exception {
        long[] u = amyAndFriends("0042", "bob", "cyd", "dan", "eve");
        long gid = records().newGroup(server.store, u[0], "Family", u[1], u[2]);
        AppDriver app = groupsOf(u[0]);
        app.clickText("Family");
        app.clickItem("grid_view", 2); // "add", after bob and cyd
        app.advance(1000);
        ((ViewGroup) app.find("ll_users")).getChildAt(0).performClick(); // bob's avatar
        app.settle();
        app.clickText("dan0042");
        app.click("filter_edit"); // eve is further down the list
        app.type("filter_edit", "eve0042");
        app.clickText("eve0042");
        app.click("btn_confirm");
        List<Long> members = records().groupMembers(gid);
        assertTrue(members.toString(), members.containsAll(Arrays.asList(u[2], u[3], u[4])));
    }

    /**
     * Job 41: the picker as a post's visibility uses it: a group row picks its members, the
     * search box picks one more, a tap on a picked avatar drops that person (and with them the
     * whole group), and the post is published to exactly the people left.
     */
    @Test
    public void pickerChoosesWhoSeesAPost() throws Exception {
        long[] u = amyAndFriends("0041", "bob", "cyd", "dan");
        records().newGroup(server.store, u[0], "Family", u[1], u[2]);
        apiserver.Content.Ent pets = FriendSteps.entity(server.store, u[0], "Pets");
        AppDriver app = loggedIn(server.store.users.get(u[0]));
        app.click("tv_i_know"); // the home screen's first-run guide
        app.click("img_write");
        app.type("et_content", "for some eyes only");
        app.click("tv_visible");
        app.clickText("Family");
        assertTrue(app.screen(), app.screen().contains("@btn_confirm \"确定(2)\""));
        app.click("filter_edit");
        app.type("filter_edit", "dan0041");
        app.clickText("dan0041");
        ViewGroup picked = (ViewGroup) app.find("ll_users");
        assertEquals(3, picked.getChildCount());
        app.advance(1000);
        picked.getChildAt(1).performClick(); // cyd
        app.settle();
        app.click("btn_confirm");
        app.click("header_nav", "btn_right"); // publish

        apiserver.Content c = apiserver.Content.of(server.store);
        synchronized (c) {
            apiserver.Content.Seg post = c.segsOf(pets.eid, u[0]).get(0);
            assertEquals(2, post.vtype);
            assertEquals(Arrays.asList(u[1], u[3]), post.visUids);
            assertTrue(post.visGids.isEmpty());
            assertTrue(c.canSee(post, u[3]) && !c.canSee(post, u[2]));
        }
    }

    static Intent photo(AppDriver app, String name) throws Exception {
        File f = new File(app.app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return new Intent().setData(Uri.fromFile(f));
    }
}
