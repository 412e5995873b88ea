package com.zendarel.ta.lib.log;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * LogConfig turns WebView debugging on (WebDebugEnabler) only when its local mask is 0xFF; the
 * app's masks are 0, so its pages stay closed to remote debugging.
 */
@Config(shadows = WebDebuggingTest.RecordingWebView.class)
public class WebDebuggingTest extends FreshProcessTest {

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    public void appPagesAreNotOpenedToWebDebugging() throws Exception {
        RecordingWebView.debugging = null;
        AppDriver app = homeWithOneEntity("13800001932");
        app.click("tv_i_know");
        app.click("img_write");
        app.click("rb_tpl_rich"); // a page of the app in a WebView
        app.advance(1000);
        assertEquals(null, RecordingWebView.debugging);
    }
}
