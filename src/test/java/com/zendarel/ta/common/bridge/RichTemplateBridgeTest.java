package com.zendarel.ta.common.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.widget.browser.BridgeWebView;
import com.zendarel.ta.biz.widget.browser.EditWebView;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView runs no script, so the test plays the page (assets/webtpl/richeditor with
 * IfnoteWebViewJsBridge.js): it finishes loading, and answers the app's "save" the way the page
 * script does, through myforest:// navigations.
 */
public class RichTemplateBridgeTest extends FreshProcessTest {

    @Test
    public void postWrittenInTheRichEditorIsPublishedThroughTheBridge() throws Exception {
        AppDriver app = homeWithOneEntity("13800001930");
        Content c = Content.of(server.store);
        app.click("tv_i_know");
        app.click("img_write");
        app.click("rb_tpl_rich");

        EditWebView editor = find(app.current().getWindow().getDecorView(), EditWebView.class);
        ShadowWebView page = shadowOf(editor);
        String url = "file:///android_asset/webtpl/richeditor/index.html";
        assertEquals(url, page.getLastLoadedUrl());
        app.app.getAssets().open("webtpl/richeditor/index.html").close();
        WebViewClient client = editor.getWebViewClient();
        client.onPageFinished(editor, url); // the bridge script goes in, queued calls go out
        app.settle();

        // the user taps into the page to write: it holds the focus (Robolectric reports the focused
        // view only as told)
        shadowOf(app.current()).setCurrentFocus(editor);
        app.click("header_nav", "btn_right"); // publish: the app asks the page to "save"
        Matcher call = Pattern.compile("_handleMessageFromNative\\('(.*)'\\);").matcher(page.getLastEvaluatedJavascript());
        assertTrue(page.getLastEvaluatedJavascript(), call.find());
        JSONObject save = new JSONObject(jsString(call.group(1)));
        assertEquals("save", save.getString("handlerName"));

        // the page queues its reply and signals; the app fetches the queue; the page returns it
        assertTrue(client.shouldOverrideUrlLoading(editor, "myforest://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:IfnoteWebViewJsBridge._fetchQueue();", page.getLastEvaluatedJavascript());
        JSONObject saved = new JSONObject().put("texts", new JSONArray().put("rich words for Rex"))
                .put("imgs", new JSONArray()).put("template_content", new JSONArray());
        String queue = new JSONArray().put(new JSONObject().put("responseId", save.getString("callbackId"))
                .put("responseData", saved.toString())).toString();
        assertTrue(client.shouldOverrideUrlLoading(editor,
                "myforest://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20")));
        app.advance(2000);

        synchronized (c) {
            Content.Seg posted = null;
            for (Content.Seg s : c.segments.values()) {
                posted = s.texts.contains("rich words for Rex") ? s : posted;
            }
            assertTrue("published", posted != null);
            assertEquals("rich", posted.templateId);
        }
    }

    /** A post written with the rich template opens in its detail page, rendered by the page. */
    @Test
    public void richPostIsRenderedByItsDetailTemplate() throws Exception {
        JSONObject amy = account("13800001933", "secret1", "amy");
        long a = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            long rex = c.newEntity(a, 1, 1, "Rex", null).eid;
            c.pick(a, rex, 2, true);
            Content.Seg rich = c.post(a, rex, "rendered by the page");
            rich.templateId = "rich";
            rich.templateContent = "[]";
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("tv_i_know");
        app.clickText("rendered by the page");

        BridgeWebView detail = find(app.current().getWindow().getDecorView(), BridgeWebView.class);
        ShadowWebView page = shadowOf(detail);
        String url = "file:///android_asset/webtpl/richdetail/index.html";
        assertEquals(url, page.getLastLoadedUrl());
        app.app.getAssets().open("webtpl/richdetail/index.html").close();
        detail.getWebViewClient().onPageFinished(detail, url); // the bridge script goes in, "render" goes out
        app.settle();
        Matcher call = Pattern.compile("_handleMessageFromNative\\('(.*)'\\);").matcher(page.getLastEvaluatedJavascript());
        assertTrue(page.getLastEvaluatedJavascript(), call.find());
        JSONObject render = new JSONObject(jsString(call.group(1)));
        assertEquals("render", render.getString("handlerName"));
        JSONObject data = new JSONObject(render.getString("data"));
        assertEquals("rendered by the page", data.getJSONArray("texts").getString(0));
        assertEquals("rich", data.getJSONObject("template").getString("id"));
    }

    /** The text of a '...' script literal, as the page's script engine reads it. */
    static String jsString(String literal) {
        return literal.replaceAll("\\\\(.)", "$1");
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
