package com.zendarel.ta.lib.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each CONNECTIVITY_CHANGE updates the network state the app keeps (and reports with its uploads).
 * That a post waiting offline goes out when the network returns (NETWORK_STATE_CHANGED acted on by
 * SegmentPublisher) is job 61's test, biz.segment.PublishQueueTest.
 */
public class NetworkStateTest extends FreshProcessTest {

    @Test
    public void uploadsReportTheNetworkOfTheLastConnectivityChange() throws Exception {
        AppDriver app = homeWithOneEntity("13800001902");
        app.click("tv_i_know");

        MobclickAgent.events.clear();
        network(app, ConnectivityManager.TYPE_WIFI, 0);
        post(app, "on wifi");
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        post(app, "on mobile data");
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        post(app, "on a slow line");

        List<String> networks = new ArrayList<String>();
        for (MobclickAgent.Event e : MobclickAgent.events) {
            if (e.id.equals("pub_seg_api_procedure")) {
                networks.add(e.attributes.get("network"));
            }
        }
        assertEquals("[wifi, 3g, 2g]", networks.toString());
    }

    private static void network(AppDriver app, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        app.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        app.settle();
    }

    private static void post(AppDriver app, String text) {
        app.click("img_write");
        app.type("et_content", text);
        app.click("header_nav", "btn_right");
        app.advance(1000);
    }
}
