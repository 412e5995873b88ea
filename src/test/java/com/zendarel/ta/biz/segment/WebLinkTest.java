package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import apiserver.Content;

import com.sun.net.httpserver.HttpServer;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Job 74: attaching a web link: the address, its fetched digest, the title edited. */
public class WebLinkTest extends FreshProcessTest {

    private HttpServer web;

    /**
     * The web: a site "dogs.test" served from this machine, reached the way a device on a network
     * with a proxy reaches it (the app's own server, on 127.0.0.1, is not proxied).
     */
    private void startWeb() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        final byte[] page = ("<html><head><title>Walking dogs</title><meta name=\"description\" content=\"How to walk a dog\">"
                + "</head><body><img src=\"/walk.jpg\"><p>Take a lead.</p></body></html>").getBytes(StandardCharsets.UTF_8);
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            boolean html = ex.getRequestURI().getPath().endsWith(".html");
            byte[] body = html ? page : jpeg.toByteArray();
            ex.getResponseHeaders().add("Content-Type", html ? "text/html; charset=utf-8" : "image/jpeg");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        web.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(web.getAddress().getPort()));
    }

    @After
    public void stopWeb() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (web != null) {
            web.stop(0);
        }
    }

    @Test
    public void linkAPageWithItsFetchedDigestAndAShorterTitle() throws Exception {
        startWeb();
        JSONObject amy = account("13800007401", "pw7401", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.type("et_content", "worth reading");
        app.click("btn_link");
        app.type("et_link", "dogs.test/walks.html");
        app.click("btn_right"); // the digest is fetched
        assertEquals("Walking dogs How to walk a dog", ((TextView) app.find("et_weblink")).getText().toString());
        app.type("et_weblink", "Walking dogs");
        app.click("btn_right");
        app.click("header_nav", "btn_right"); // publish

        JSONObject link = SegmentSteps.segments(server, rex.eid).get(0).weblink;
        assertEquals("http://dogs.test/walks.html", link.getString("url"));
        assertEquals("Walking dogs", link.getString("title"));
        assertEquals("How to walk a dog", link.getString("digest"));
        assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(PublishSegmentTest.read(link.getString("thum_image_url")))));
    }
}
