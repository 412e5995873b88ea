package com.zendarel.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import cn.sharesdk.framework.Platform;

import com.zendarel.ta.biz.prefs.AppPreferences;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.prefs.PrefsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Base of the job tests: each runs the real app (MyApplication, its activities) under Robolectric
 * against the API server stand-in, through {@link AppDriver}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApp.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    /**
     * Each test starts with no one logged in: a session an earlier test of this JVM left in the app's
     * static cache is dropped (tests that need a user log in through {@link #loggedIn}).
     */
    @Before
    public void loggedOut() {
        SessionManager.getInstance().getSession();
        SessionManager.getInstance().clearSession();
    }

    /** The app's singletons go with the test's process (see FreshProcessApp). */
    @After
    public void dropProcessState() {
        FreshProcessApp.dropProcessState();
    }

    /** An account on the server stand-in that can log in with this mobile and password. */
    protected JSONObject account(String mobile, String password, String nickname) throws Exception {
        JSONObject user = apiserver.UserArea.newUser(server.store, nickname, 1, null);
        user.put("mobile", mobile);
        user.put("password", password);
        return user;
    }

    /** A user with one entity of her own, Rex, logged in: the home screen shows it, under the new-user guide. */
    protected AppDriver homeWithOneEntity(String mobile) throws Exception {
        JSONObject amy = account(mobile, "secret1", "amy");
        apiserver.Content c = apiserver.Content.of(server.store);
        synchronized (c) {
            c.pick(amy.getLong("uid"), c.newEntity(amy.getLong("uid"), 1, 1, "Rex", null).eid, 2, true);
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        return app;
    }

    /** How many posts on the server hold this text. */
    protected static int segmentsWith(apiserver.Content c, String text) {
        synchronized (c) {
            int n = 0;
            for (apiserver.Content.Seg s : c.segments.values()) {
                n += s.texts.contains(text) ? 1 : 0;
            }
            return n;
        }
    }

    /** The device loses its network, or gets Wi-Fi, and the app hears of it. */
    protected static void network(AppDriver app, boolean up) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        app.app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle();
    }

    /** Starts the app as a returning user who is logged in as this account: it opens the main screen. */
    protected AppDriver loggedIn(JSONObject user) throws Exception {
        return loggedIn(user, null);
    }

    /**
     * Starts the app as such a user through this intent to the launcher activity (a link, another
     * app's request, a notification), or through the launcher's own when null.
     */
    protected AppDriver loggedIn(JSONObject user, android.content.Intent intent) throws Exception {
        signIn(user);
        return intent == null ? AppDriver.launch() : AppDriver.launch(intent);
    }

    /** This account's user has used the app and is logged in (a session kept); the app is not started. */
    protected void signIn(JSONObject user) throws Exception {
        PrefsHelper.putBoolean(RuntimeEnvironmentHolder.app(), true, "pref_key_first_launch2");
        AppPreferences.setLoggedIn(RuntimeEnvironmentHolder.app(), true);
        String sid = server.store.newSession(user.getLong("uid"));
        Session session = new Session(sid, user.optString("mobile"), user.getLong("uid"));
        session.uname = user.optString("uname");
        SessionManager.getInstance().saveSession(session);
    }

    /** The home cards bear the user's nickname, and "share my card" (from her profile) sends it with her avatar. */
    protected static void cardsAndSharedCardName(AppDriver app, String nickname, String avatar) {
        assertTrue(app.screen(), app.screen().contains("\"" + nickname + "自己\"") && app.screen().contains("\"" + nickname + "的家\""));
        app.click("tv_i_know");
        app.click("drawer_profile");
        app.click("header_nav", "btn_right"); // 分享名片
        assertEquals(nickname, Platform.lastShared.text);
        assertTrue(Platform.lastShared.extInfo, Platform.lastShared.extInfo.contains("&uname=" + nickname + "&uavatar=" + avatar + "?"));
    }

    /** From the home screen (first-run guide closed), the page of the entity on the current card. */
    protected static void openCurrentCard(AppDriver app) {
        app.click("tv_i_know");
        app.click("img_entity_avatar");
    }

    /** The application of the running test. */
    static final class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
