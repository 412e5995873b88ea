package com.zendarel.ta.biz.activity;

import static org.robolectric.Shadows.shadowOf;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Web pages served from this machine, and the part of a device's web view that Robolectric's
 * doesn't have: it fetches the page the app's web view was pointed at and tells the app's clients
 * what a web view tells them while it loads (start, progress, title, finish), follows a link in
 * the page, and selects text in it for the app's selection menu.
 */
public final class WebPages implements AutoCloseable {

    private final HttpServer http;
    private final Map<String, String> pages = new ConcurrentHashMap<String, String>();
    final String host;

    WebPages() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "<html><title>404</title></html>" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        host = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Serves a page with this title and body text at this path; returns its URL. */
    String page(String path, String title, String body) {
        pages.put(path, "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
        return host + path;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** The web view shown on the screen. */
    public static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Loads the page the web view was pointed at from the server and tells the app's clients, as a
     * web view does; a page it was not on yet goes into its history.
     */
    static void render(WebView w) throws Exception {
        String url = w.getUrl();
        Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(fetch(url));
        render(w, m.find() ? m.group(1) : url);
    }

    /** As {@link #render(WebView)}, for a page this machine does not serve, with the title it has. */
    static void render(WebView w, String title) {
        String url = w.getUrl();
        android.webkit.WebBackForwardList history = w.copyBackForwardList();
        if (history.getCurrentItem() == null || !url.equals(history.getCurrentItem().getUrl())) {
            shadowOf(w).pushEntryToHistory(url);
        }
        WebViewClient client = shadowOf(w).getWebViewClient();
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        if (client != null) {
            client.onPageStarted(w, url, null);
        }
        if (chrome != null) {
            chrome.onProgressChanged(w, 30);
            chrome.onReceivedTitle(w, title);
            chrome.onProgressChanged(w, 100);
        }
        if (client != null) {
            client.onPageFinished(w, url);
        }
    }

    /** The user taps a link in the page: the app's client may take it, else the web view goes there. */
    static void follow(WebView w, String href) throws Exception {
        WebViewClient client = shadowOf(w).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(w, href)) {
            w.loadUrl(href);
            render(w);
        }
    }

    /**
     * The user long-presses text in the page (the web view opens its selection menu) and taps the
     * menu item with this title; the page hands the selected text when asked.
     */
    static void select(WebView w, String text, String item) throws Exception {
        ActionMode mode = w.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) {
                menu.add("Copy");
                return true;
            }

            public boolean onPrepareActionMode(ActionMode m, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode m, MenuItem i) {
                return false;
            }

            public void onDestroyActionMode(ActionMode m) {
            }
        }, ActionMode.TYPE_FLOATING);
        Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (item.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(text));
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A web view that takes the room its layout gives it, as a device's does (Robolectric's measures
     * as 0 x 0 and keeps no frame). Tests that look at what the page shows use it: {@code @Config(shadows = WebPages.Sized.class)}.
     */
    @Implements(WebView.class)
    public static class Sized extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
                    ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            boolean changed = real.getLeft() != left || real.getTop() != top || real.getRight() != right || real.getBottom() != bottom;
            real.setLeft(left);
            real.setTop(top);
            real.setRight(right);
            real.setBottom(bottom);
            return changed;
        }
    }
}
