package com.zendarel.ta.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessApp;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.prefs.PrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LocalDatabaseTest extends FreshProcessTest {

    /**
     * An older zendarel.db (version 2, a cache table with the login in it) is upgraded in place:
     * the login stays, and the tables it lacked are added (a post written offline is kept).
     */
    @Test
    public void olderDatabaseKeepsItsDataAndGetsTheNewTables() throws Exception {
        JSONObject amy = account("13800001908", "secret1", "amy");
        long uid = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            c.pick(uid, c.newEntity(uid, 1, 1, "Rex", null).eid, 2, true);
        }
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(app, true, "pref_key_first_launch2");
        FreshProcessApp.dropProcessState(); // the app's process is not running while it is upgraded
        app.deleteDatabase("zendarel.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("zendarel.db"), null);
        old.execSQL("CREATE TABLE cache (key TEXT, value TEXT, expire_time DATETIME, group_id integer DEFAULT 0, "
                + "PRIMARY KEY (key, group_id))");
        long expires = System.currentTimeMillis() / 1000 + 3600;
        String[][] login = {{"cache_session_id", server.store.newSession(uid)}, {"cache_uid", String.valueOf(uid)},
                {"cache_uname", "amy"}, {"cache_account_id", "13800001908"}};
        for (String[] row : login) {
            old.execSQL("INSERT INTO cache (key, value, expire_time) VALUES (?, ?, ?)", new Object[] {row[0], row[1], expires});
        }
        old.setVersion(2);
        old.close();

        app.onCreate();
        AppDriver driver = AppDriver.launch();
        driver.advance(3000);
        assertEquals(MainActivity.class, driver.current().getClass());

        offline(driver);
        driver.click("tv_i_know");
        driver.click("img_write");
        driver.type("et_content", "after the upgrade");
        driver.click("header_nav", "btn_right");
        online(driver);
        driver = restart();
        driver.advance(2000);
        assertEquals(1, segmentsWith(c, "after the upgrade"));
    }

    static void offline(AppDriver app) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        app.settle();
    }

    static void online(AppDriver app) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
