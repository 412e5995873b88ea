package com.zendarel.ta.biz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.segment.BrowserFragment;

import org.junit.Test;

/** Job 88: a link to the app's site opens its page in the browser inside a host screen. */
public class DeepLinkTest extends FreshProcessTest {

    @Test
    public void aLinkOpensThePageInTheHostedBrowserThatCopiesItsLinkAndCloses() throws Exception {
        signIn(account("13800008801", "pw8801", "amy"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/walks/today"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(IntentActivity.class.getName(),
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        AppDriver app = AppDriver.launch(link.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), IntentActivity.class.getName()));
        assertEquals(app.screen(), SubActivity.class, app.current().getClass());
        assertEquals(BrowserFragment.class, ((SubActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(com.zendarel.ta.R.id.container).getClass());
        WebView w = WebPages.webView(app.current().getWindow().getDecorView());
        assertEquals("http://www.brand-portal.example/walks", shadowOf(w).getLastLoadedUrl());
        WebPages.render(w, "Walks");
        app.settle();
        assertEquals("Walks", ((TextView) app.find("tv_title")).getText().toString());

        app.click("btn_right");
        app.clickText("复制链接");
        ClipboardManager cm = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.brand-portal.example/walks", cm.getPrimaryClip().getItemAt(0).getText().toString());

        app.click("btn_close");
        assertNull(app.current());
    }

    @Test
    public void aLinkToTheSiteWithAnEmptyPageOpensTheBrandPortalHome() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example//"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(IntentActivity.class.getName(),
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        AppDriver app = AppDriver.launch(link.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), IntentActivity.class.getName()));
        assertEquals(app.screen(), SubActivity.class, app.current().getClass());
        assertEquals("http://www.brand-portal.example/",
                shadowOf(WebPages.webView(app.current().getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void aLinkToTheSiteWithNoPageIsNotTakenByTheApp() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertNull(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0));
    }
}
