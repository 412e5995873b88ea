package com.zendarel.ta.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.R;
import com.zendarel.ta.prefs.PrefsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The version check the main screen runs (20001) and its update dialog. */
public class VersionCheckTest extends FreshProcessTest {

    @Before
    public void offerANewVersion() {
        System.setProperty("apiserver.version.code", "2");
        System.setProperty("apiserver.version.brief", "1.1");
        System.setProperty("apiserver.version.desc", "Faster home screen");
    }

    @After
    public void noNewVersion() {
        System.clearProperty("apiserver.version.code");
        System.clearProperty("apiserver.version.brief");
        System.clearProperty("apiserver.version.desc");
    }

    @Test
    public void aNewVersionIsOfferedAndUpgradeDownloadsIt() throws Exception {
        AppDriver app = loggedIn(account("13800002501", "secret1", "amy"));
        app.click("tv_i_know"); // the home's first-use guide, over the update dialog
        String screen = app.screen();
        assertTrue(screen, screen.contains(app.app.getString(R.string.dialog_title_new_version, "1.1")));
        assertTrue(screen, screen.contains("Faster home screen"));
        app.clickText(app.app.getString(R.string.dialog_button_upgrade));
        assertEquals(app.app.getString(R.string.tips_begin_to_upgrade), app.toast());
        DownloadManager dm = (DownloadManager) app.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void laterWaitsADayAndIgnoreDropsThatVersion() throws Exception {
        AppDriver app = loggedIn(account("13800002502", "secret1", "amy"));
        app.click("tv_i_know");
        app.clickText(app.app.getString(R.string.dialog_button_cancel)); // later
        app.back(); // leave the app

        app = AppDriver.launch(); // the same day: not again
        assertFalse(app.screen(), app.screen().contains("Faster home screen"));
        app.back();

        aDayPasses(app); // a day later it asks again
        app = AppDriver.launch();
        assertTrue(app.screen(), app.screen().contains("Faster home screen"));
        app.clickText(app.app.getString(R.string.dialog_button_ignore));
        app.back();

        aDayPasses(app);
        app = AppDriver.launch(); // ignored: that version is not offered again
        assertFalse(app.screen(), app.screen().contains("Faster home screen"));
    }

    /** The app reads the wall clock for "later": its "later" time is moved back a day. */
    private static void aDayPasses(AppDriver app) {
        long later = PrefsHelper.getLong2(app.app, "pref_key_cancel_version_time");
        PrefsHelper.putLong(app.app, later - 86400L, "pref_key_cancel_version_time");
    }
}
