package com.zendarel.ta.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.ta.db.ZendarelDbHelper;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.StateCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A request goes the way a screen sends it: RequestHub -> RequestManager -> RequestFactory -> its
 * operation -> NetworkConnection, here to a small server on 127.0.0.1, and its result comes back
 * on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the request layer alone, without the app's start
public class RequestLayerTest {

    private HttpServer server;
    private String lastBody;

    /** What a listener heard; the result arrives once. */
    private static class Reply implements RequestManager.RequestListener {
        Bundle data;
        int statusCode;
        int errorType;
        boolean finished;
        boolean failed;

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            data = resultData;
            finished = true;
        }

        @Override
        public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            data = resultData;
            this.statusCode = statusCode;
            this.errorType = errorType;
            failed = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                lastBody = URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
                String mobile = lastBody.replaceAll(".*mobile=([^&]*).*", "$1");
                int status = 200;
                String body;
                if (mobile.equals("500")) {
                    status = 500;
                    body = "server down";
                } else if (mobile.equals("html")) {
                    body = "<html>not json</html>";
                } else if (mobile.equals("wrongpwd")) {
                    body = "{\"ret_code\":50010109,\"msg\":\"password mismatch\"}";
                } else {
                    body = "{\"ret_code\":20000000,\"session_id\":\"s-1\",\"data\":{\"uid\":42}}";
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty("ta.api.host", "http://127.0.0.1:" + server.getAddress().getPort());
        // the response cache's database helper keeps the first context it gets
        ZendarelDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("ta.api.host");
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Sends the login request as LoginFragment does and waits for its answer on the main looper. */
    private Reply login(String mobile) throws Exception {
        Reply reply = new Reply();
        RequestHub.getInstance(RuntimeEnvironment.getApplication())
                .execute(ApiRequests.loginByMobile(mobile, "secret"), reply);
        long end = System.currentTimeMillis() + 10000;
        while (!reply.finished && !reply.failed && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer for " + mobile, reply.finished || reply.failed);
        return reply;
    }

    @Test
    public void errorPathsTheScreensRestOn() throws Exception {
        // an HTTP error status: a connection error with the status
        Reply httpError = login("500");
        assertTrue(httpError.failed);
        assertEquals(1, httpError.errorType);
        assertEquals(500, httpError.statusCode);
        assertNotNull(httpError.data);

        // a body that is not JSON: a data error
        Reply notJson = login("html");
        assertTrue(notJson.failed);
        assertEquals(2, notJson.errorType);
        assertNotNull(notJson.data);

        // a ret_code outside the success range: a result whose StateCode the screen reports
        Reply refused = login("wrongpwd");
        assertTrue(refused.finished);
        StateCode code = refused.data.getParcelable(ResponseKeys.retCode);
        assertEquals(50010109, code.code);
        assertFalse(code.isSystemError());
    }
}
