package com.zendarel.ta.biz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account.LoginFragment;
import com.zendarel.ta.biz.segment.BrowserFragment;
import com.zendarel.ta.prefs.PrefsHelper;

import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;

/** The start path (StartActivity): splash, first-launch guide, routing, links, intents, exit. */
public class StartActivityTest extends FreshProcessTest {

    @Test
    public void channelThatAsksForItShowsItsLogoOnTheSplash() {
        Bundle meta = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData;
        meta.putString("UMENG_CHANNEL", "ppzhushou");
        meta.putString("FLASH_CHANNEL", "ppzhushou");
        returning();
        AppDriver app = AppDriver.launch();
        ImageView logo = (ImageView) app.find("splash_logo");
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.drawable.splash_ppzhushou_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        app.advance(1000); // this channel's logo stays a second, then the login screen shows
        assertEquals(View.GONE, logo.getVisibility());
        assertTrue(app.screen(), showing(app, LoginFragment.class));
    }

    @Test
    public void firstLaunchShowsTheFourImageGuideOnce() {
        AppDriver app = AppDriver.launch();
        assertEquals(View.VISIBLE, app.find("splash_logo").getVisibility());
        app.advance(2500);
        assertEquals(SlideActivity.class, app.current().getClass());
        ViewPager pager = (ViewPager) app.find("pager");
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
        }
        swipeLeft(pager); // past the last page
        app.settle();
        assertEquals(StartActivity.class, app.current().getClass());
        assertTrue(app.screen(), showing(app, LoginFragment.class));

        AppDriver again = AppDriver.launch(); // the next start goes straight to the login screen
        again.advance(2500);
        assertEquals(StartActivity.class, again.current().getClass());
        assertTrue(again.screen(), showing(again, LoginFragment.class));
    }

    @Test
    public void withoutSessionTheLoginShowsAndWithOneTheMainScreenOpens() throws Exception {
        returning();
        AppDriver app = AppDriver.launch();
        assertEquals(StartActivity.class, app.current().getClass());
        assertEquals(View.GONE, app.find("splash_logo").getVisibility());
        assertTrue(app.screen(), showing(app, LoginFragment.class));

        AppDriver main = loggedIn(account("13800002001", "secret1", "amy"));
        assertEquals(main.screen(), MainActivity.class, main.current().getClass());
    }

    @Test
    public void aThirdPartyRequestReachesTheMainScreen() throws Exception {
        JSONObject bob = account("13800002002", "secret1", "bob");
        JSONObject amy = account("13800002003", "secret1", "amy");
        Content c = Content.of(server.store);
        Content.Ent home;
        synchronized (c) {
            home = c.newEntity(bob.getLong("uid"), 10, 1, "Pine Street", null);
            home.inviteCode = "K7Q2M";
            home.inviteExpire = System.currentTimeMillis() + 86400000L;
        }
        // the owner invitation bob shared to WeChat, opened by amy
        AppDriver app = loggedIn(amy, launcher().putExtra("thrid_app_to_ta_request", "sat=5&share_type=1&code=K7Q2M"));
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(home.owners.contains(amy.getLong("uid")));
        assertTrue(app.screen(), app.screen().contains("Pine Street"));
    }

    @Test
    public void aLinkOpensTheBrowserOnItsPage() throws Exception {
        AppDriver app = loggedIn(account("13800002004", "secret1", "amy"), launcher().setData(Uri.parse("ta://open/help")));
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        assertEquals("http://www.app.example/help", shadowOf(WebPages.webView(app.current().getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void anIntentNamingAScreenOpensIt() {
        returning();
        Bundle args = new Bundle();
        args.putString("browser_url", "http://www.app.example/terms");
        AppDriver app = AppDriver.launch(launcher().putExtra("clazz", BrowserFragment.class.getName()).putExtra("args", args));
        assertEquals(StartActivity.class, app.current().getClass());
        assertTrue(app.screen(), showing(app, BrowserFragment.class));
        assertEquals("http://www.app.example/terms", shadowOf(WebPages.webView(app.current().getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        returning();
        AppDriver app = AppDriver.launch();
        app.advance(3000);
        app.back();
        assertEquals(app.screen(), app.app.getString(R.string.exit_message), app.toast());
        assertTrue(showing(app, LoginFragment.class));

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            app.back();
            fail("the app did not exit");
        } catch (ExitTrap.Exit exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(app.current().isFinishing());
    }

    /** Turns System.exit into an exception, so the test's JVM lives on. */
    private static final class ExitTrap extends SecurityManager {
        static final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The app was started before: the guide was seen. */
    private static void returning() {
        PrefsHelper.putBoolean(app(), true, "pref_key_first_launch2");
    }

    private static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    private static boolean showing(AppDriver app, Class<?> fragment) {
        android.support.v4.app.Fragment f = ((BaseActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container);
        return f != null && f.getClass() == fragment && f.isVisible();
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 200, 0));
    }
}
