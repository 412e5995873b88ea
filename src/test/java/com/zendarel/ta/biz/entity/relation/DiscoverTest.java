package com.zendarel.ta.biz.entity.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.followed.feed.FollowedFeedFragment;

import org.json.JSONObject;
import org.junit.Test;

/** The Discover tab: the followed-updates entry with its badge and the fixed strategy entity. */
public class DiscoverTest extends FreshProcessTest {

    @Test
    public void followedUpdatesShowABadgeAndTheStrategyEntityOpens() throws Exception {
        JSONObject amy = account("13800002301", "secret1", "amy");
        JSONObject bob = account("13800002302", "secret1", "bob");
        Content c = Content.of(server.store);
        synchronized (c) {
            Content.Ent rex = c.newEntity(bob.getLong("uid"), 1, 1, "Rex", null);
            rex.avatar = server.store.keepFile("rex.png", new byte[] { 1, 2, 3 });
            rex.followers.add(amy.getLong("uid"));
            c.post(bob.getLong("uid"), rex.eid, "Rex learned to sit");
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("tab_discover");
        assertEquals(View.VISIBLE, app.find("tv_followed_new").getVisibility());

        app.click("rl_discover_followed_dynamic");
        assertEquals(FollowedFeedFragment.class, screen(app));
        assertTrue(app.screen(), app.screen().contains("Rex learned to sit"));
        app.back();
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(View.GONE, app.find("tv_followed_new").getVisibility()); // seen

        app.click("rl_product_strategy");
        assertEquals(EntityFragment.class, screen(app));
        assertTrue(app.screen(), app.screen().contains("\"产品攻略\""));
    }

    private static Class<?> screen(AppDriver app) {
        return ((BaseActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }
}
