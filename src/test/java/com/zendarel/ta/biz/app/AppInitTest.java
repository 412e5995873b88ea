package com.zendarel.ta.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import apiserver.Content;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.R;
import com.zendarel.ta.common.crash.CrashHandler;
import com.zendarel.ta.net.service.UmengPushService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What MyApplication sets up when the app's process starts (AppInitializer). */
public class AppInitTest extends FreshProcessTest {

    @Test
    public void aProcessStartSetsUpTheAppAndSendsThePostsLeftPending() throws Exception {
        JSONObject amy = account("13800002601", "secret1", "amy");
        Content c = Content.of(server.store);
        synchronized (c) {
            c.pick(amy.getLong("uid"), c.newEntity(amy.getLong("uid"), 1, 1, "Rex", null).eid, 2, true);
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        network(app, false); // a post written offline stays pending
        app.click("img_write");
        app.type("et_content", "written before the restart");
        app.click("header_nav", "btn_right");
        assertEquals(0, segmentsWith(c, "written before the restart"));

        // the process ends; it starts again later, on a network
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.app.onCreate();
        app.settle();
        assertEquals(1, segmentsWith(c, "written before the restart"));

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(app.app.getString(R.string.umeng_channel), AnalyticsConfig.channel);
        assertNotNull(ShareSDK.getPlatform(Wechat.NAME));
        assertTrue(PushAgent.getInstance(app.app).getMessageHandler() instanceof PushNotificationHandler);
        assertTrue(ImageLoader.getInstance().isInited());
        boolean monitored = false;
        for (ShadowApplication.Wrapper w : shadowOf(app.app).getRegisteredReceivers()) {
            monitored |= w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(monitored);

        restart().advance(2000); // sent and gone from the database: not sent twice
        assertEquals(1, segmentsWith(c, "written before the restart"));
    }

    private static void network(AppDriver app, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle();
    }

    private static int segmentsWith(Content c, String text) {
        synchronized (c) {
            int n = 0;
            for (Content.Seg s : c.segments.values()) {
                n += s.texts.contains(text) ? 1 : 0;
            }
            return n;
        }
    }
}
