package com.zendarel.ta.biz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 87: the in-app browser, opened from a post's web link. */
@Config(shadows = WebPages.Sized.class)
public class BrowserTest extends FreshProcessTest {

    private WebPages web;
    private String walks, parks;
    private Content.Ent rex;

    @Before
    public void pages() throws Exception {
        web = new WebPages();
        walks = web.page("/walks.html", "Walking dogs", "<p>Dogs like long walks.</p><a href='/parks.html'>Parks</a>");
        parks = web.page("/parks.html", "Dog parks", "<p>Green Park has a pond.</p>");
    }

    @After
    public void stopPages() {
        web.close();
    }

    /** Amy's post on Rex links to the walks page; she opens it from the post's detail. */
    private AppDriver openLink() throws Exception {
        JSONObject amy = account("13800008701", "pw8701", "amy");
        long uid = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            rex = c.newEntity(uid, 1, 1, "Rex", null);
            c.pick(uid, rex.eid, 2, true);
            Content.Seg s = c.post(uid, rex.eid, "a walk");
            s.weblink = Content.put(new JSONObject(), "url", walks, "title", "Walking dogs", "digest", "", "content_type", 1);
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_entity_avatar");
        app.click("tv_comment");
        app.click("rl_link");
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        WebPages.render(webView(app));
        app.settle();
        return app;
    }

    private static WebView webView(AppDriver app) {
        return WebPages.webView(app.current().getWindow().getDecorView());
    }

    private static String title(AppDriver app) {
        return ((TextView) app.find("tv_title")).getText().toString();
    }

    private static String clip(AppDriver app) {
        ClipboardManager cm = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void browseBackForwardRefreshCopyTheLinkParkThePageAndComeBackToIt() throws Exception {
        AppDriver app = openLink();
        WebView w = webView(app);
        assertEquals("Walking dogs", title(app));
        assertEquals(View.GONE, app.find("pb_bar").getVisibility());

        WebPages.follow(w, parks);
        app.settle();
        assertEquals("Dog parks", title(app));
        app.click("btnBack");
        assertEquals(walks, w.getUrl());
        app.click("btnForward");
        assertEquals(parks, w.getUrl());
        int reloads = shadowOf(w).getReloadInvocations();
        app.click("btnRefreshOrStopLoading");
        assertEquals(reloads + 1, shadowOf(w).getReloadInvocations());

        app.click("btn_right");
        app.clickText("复制链接");
        assertEquals(parks, clip(app));

        app.click("header_nav", "btn_left"); // park the page and leave
        app.back();
        app.back();
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        assertEquals(View.VISIBLE, app.find("rl_web_animate").getVisibility());
        reloads = shadowOf(w).getReloadInvocations();
        app.click("rl_web_animate"); // the same page, not loaded again
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        assertSame(w, webView(app));
        assertEquals(parks, w.getUrl());
        assertEquals("Dog parks", title(app));
        assertEquals(reloads, shadowOf(w).getReloadInvocations());

        app.click("btn_close"); // closing drops the parked page
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(View.GONE, app.find("rl_web_animate").getVisibility());
    }

    @Test
    public void selectedTextIsCopiedPublishedOrSearchedWithThePageAsALink() throws Exception {
        AppDriver app = openLink();
        WebView w = webView(app);
        WebPages.select(w, "long walks", "复制");
        app.settle();
        assertEquals("long walks", clip(app));
        assertEquals("复制成功", app.toast());

        WebPages.select(w, "long walks", "分享"); // publish the text to Rex
        app.settle();
        app.click("header_nav", "btn_right");
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        List<Content.Seg> posts = posts();
        assertEquals(2, posts.size());
        assertEquals("long walks", posts.get(1).texts.get(0));

        WebPages.select(w, "long walks", "搜索"); // a web search for it, and the page published as a link
        app.settle();
        assertTrue(w.getUrl(), w.getUrl().contains("wd=long%20walks"));
        app.click("header_nav", "btn_right");
        posts = posts();
        assertEquals(3, posts.size());
        assertEquals(w.getUrl(), posts.get(2).weblink.getString("url"));
    }

    @Test
    public void theLinkButtonPublishesThePageAsALink() throws Exception {
        AppDriver app = openLink();
        app.click("btn_link");
        app.click("btn_right"); // publish this page as a link? yes
        app.click("header_nav", "btn_right");
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        assertFalse(((BrowserActivity) app.current()).getPopupDialog().isShowing());
        List<Content.Seg> posts = posts();
        assertEquals(2, posts.size());
        assertEquals(walks, posts.get(1).weblink.getString("url"));
    }

    @Test
    public void aScreenshotOfThePageIsCroppedAndPublished() throws Exception {
        AppDriver app = openLink();
        app.click("btn_clipper");
        app.click("btn_right"); // clip the page into the entity? yes
        assertEquals(app.screen(), "com.zendarel.ta.biz.widget.CropImageView.CropImageActivity2", app.current().getClass().getName());
        app.click("btn_save");
        app.click("header_nav", "btn_right");
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        List<Content.Seg> posts = posts();
        assertEquals(2, posts.size());
        String image = posts.get(1).images.get(0);
        assertNotNull(ImageIO.read(new ByteArrayInputStream(server.store.file(image.replaceAll(".*/", "")))));
    }

    private List<Content.Seg> posts() {
        Content c = Content.of(server.store);
        List<Content.Seg> out = new ArrayList<Content.Seg>();
        synchronized (c) {
            for (Content.Seg s : c.segments.values()) {
                if (s.eid == rex.eid) {
                    out.add(s);
                }
            }
        }
        return out;
    }
}
