package com.zendarel.ta.biz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account.AboutFragment;
import com.zendarel.ta.biz.account.AccountBindFragment;
import com.zendarel.ta.biz.account2.PrivateSettingFragment;
import com.zendarel.ta.biz.account2.UserProfileFragment;
import com.zendarel.ta.biz.emsg.ui.EmsgActiveListFragment;
import com.zendarel.ta.biz.entity.relation.DiscoverFragment;
import com.zendarel.ta.biz.entity.relation.FriendWorldFragment;
import com.zendarel.ta.biz.entity.relation.IndexFragment;

import java.time.Duration;

import org.junit.Test;

/** The main screen: its tabs and its drawer. */
public class MainActivityTest extends FreshProcessTest {

    @Test
    public void eachTabAndDrawerEntryOpensItsScreen() throws Exception {
        AppDriver app = loggedIn(account("13800002101", "secret1", "amy"));
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(IndexFragment.class, shownTab(app));
        app.click("tv_i_know"); // the home's first-use guide

        app.click("tab_discover");
        assertEquals(DiscoverFragment.class, shownTab(app));
        app.click("tab_friend");
        assertEquals(FriendWorldFragment.class, shownTab(app));
        app.clickText(app.app.getString(R.string.dialog_button_no)); // not now to uploading the contacts
        app.click("tab_emsg");
        assertEquals(EmsgActiveListFragment.class, shownTab(app));
        app.click("tab_index");
        assertEquals(IndexFragment.class, shownTab(app));

        Class<?>[] screens = { UserProfileFragment.class, PrivateSettingFragment.class, AccountBindFragment.class,
                AboutFragment.class };
        String[] entries = { "drawer_profile", "drawer_private_setting", "drawer_account", "drawer_about" };
        app.click("img_drawer"); // the home's drawer button
        slide(app);
        assertTrue(((DrawerLayout) app.find("main_drawer")).isDrawerOpen(app.find("main_drawer_container")));
        for (int i = 0; i < entries.length; i++) {
            app.click(entries[i]);
            assertEquals(app.screen(), SubActivity.class, app.current().getClass());
            assertEquals(screens[i], ((BaseActivity) app.current()).getSupportFragmentManager()
                    .findFragmentById(R.id.container).getClass());
            app.back();
            assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        }
    }

    @Test
    public void theTabsStillSwitchAfterTheMainScreenIsMadeAgain() throws Exception {
        AppDriver app = loggedIn(account("13800002102", "secret1", "amy"));
        app.click("tv_i_know"); // the home's first-use guide
        app.click("tab_discover");
        app.click("tab_index");

        app.current().recreate(); // the device is turned: the main screen is made again with its tabs
        app.settle();
        app.click("tab_discover");
        assertEquals(DiscoverFragment.class, shownTab(app));
        app.click("tab_index");
        assertEquals(IndexFragment.class, shownTab(app));
    }

    /** Lets the drawer slide in: frames are drawn as the clock moves on. */
    private static void slide(AppDriver app) {
        View decor = app.current().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        app.settle();
    }

    private static Class<?> shownTab(AppDriver app) {
        Class<?> shown = null;
        for (Fragment f : ((MainActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible() && f.getId() == R.id.main_tab_container) {
                assertEquals("one tab at a time", null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }
}
