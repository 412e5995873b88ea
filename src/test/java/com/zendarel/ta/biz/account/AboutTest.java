package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.biz.activity.WebPages;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

public class AboutTest extends AppTest {

    @After
    public void noNewVersion() {
        System.clearProperty("apiserver.version.code");
        System.clearProperty("apiserver.version.brief");
        System.clearProperty("apiserver.version.desc");
    }

    @Test
    public void aboutShowsTheVersionTheTeamPageTermsAndPrivacy() throws Exception {
        JSONObject user = account("13700110051", "secret1", "max");
        Content c = Content.of(server.store);
        synchronized (c) { // the makers' own entity, which the app links to
            Content.Ent team = c.newEntity(user.getLong("uid"), 9, 12, "acct TA team", null);
            c.entities.remove(team.eid);
            team.eid = 215461070079176704L;
            team.open = true;
            c.entities.put(team.eid, team);
        }
        AppDriver app = loggedIn(user);
        app.click("drawer_about");
        assertEquals("TA 1.0", ((TextView) app.find("app_version")).getText().toString());

        app.click("rl_team_page");
        assertTrue(app.screen(), app.screen().contains("acct TA team"));
        app.back();

        app.click("rl_service");
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        assertEquals("http://www.company.example//terms.html", loadedUrl(app));
        app.back();
        app.click("rl_privacy");
        assertEquals("http://www.company.example//privacy.html", loadedUrl(app));
    }

    @Test
    public void leavingTheTermsAtOnceLeavesNoReloadBehind() throws Exception {
        AppDriver app = loggedIn(account("13700110053", "secret3", "ola"));
        app.click("drawer_about");
        app.click("rl_service");
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        app.back();
        app.advance(2500);
        assertNotNull(app.screen(), app.find("rl_service"));
    }

    @Test
    public void versionInfoDownloadsTheNewVersion() throws Exception {
        System.setProperty("apiserver.version.code", "2");
        System.setProperty("apiserver.version.brief", "1.1");
        System.setProperty("apiserver.version.desc", "Faster trees");
        AppDriver app = loggedIn(account("13700110052", "secret2", "ned"));
        app.clickText(app.app.getString(R.string.dialog_button_cancel)); // the update offer: later
        app.click("drawer_about");
        assertEquals(View.VISIBLE, app.find("tv_new").getVisibility());
        app.click("rl_version_info");
        assertTrue(app.screen(), app.screen().contains("Faster trees") && app.screen().contains("TA 1.1"));
        app.click("btn_update");
        assertEquals(app.app.getString(R.string.tips_begin_to_upgrade), app.toast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String url = shadowOf(downloads.getRequest(0)).getUri().toString();
        assertTrue(url, url.startsWith(server.host + "/files/"));
    }

    private static String loadedUrl(AppDriver app) {
        return shadowOf(WebPages.webView(app.current().getWindow().getDecorView())).getLastLoadedUrl();
    }
}
