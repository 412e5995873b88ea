package com.zendarel.ta.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What MyApplication sets up when the app's process starts (AppInitializer). */
public class AppInitTest extends FreshProcessTest {

    @Test
    public void aProcessStartSetsUpTheAppAndSendsThePostsLeftPending() throws Exception {
        AppDriver app = homeWithOneEntity("13800002601");
        Content c = Content.of(server.store);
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
}
