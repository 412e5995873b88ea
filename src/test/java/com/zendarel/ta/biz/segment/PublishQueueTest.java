package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.prefs.PrefsHelper;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 61: the publishing queue: posts are kept on the device until they can be sent. */
public class PublishQueueTest extends FreshProcessTest {

    @Test
    public void aPostWrittenOfflineWaitsAndIsSentWhenTheNetworkReturns() throws Exception {
        JSONObject amy = account("13800006101", "pw6101", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        SegmentSteps.network(RuntimeEnvironment.getApplication(), app, null); // the train enters a tunnel
        SegmentSteps.writePost(app, "in the tunnel");
        assertEquals(0, SegmentSteps.segments(server, rex.eid).size());
        app.click("img_entity_avatar");
        assertEquals(Arrays.asList("in the tunnel"), app.column("list_view", "tv_content"));
        assertEquals(Arrays.asList(app.string("label_seg_waiting")), app.column("list_view", "tv_upload_status"));

        SegmentSteps.network(RuntimeEnvironment.getApplication(), app, ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, SegmentSteps.segments(server, rex.eid).size());
        assertEquals(Arrays.asList("in the tunnel"), SegmentSteps.segments(server, rex.eid).get(0).texts);
        assertEquals(Arrays.asList("in the tunnel"), app.column("list_view", "tv_content")); // once, from the server
    }

    @Test
    public void aPostWrittenOfflineAfterAnEmptyResendIsSentWhenTheNetworkReturns() throws Exception {
        JSONObject amy = account("13800006104", "pw6104", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        SegmentSteps.network(RuntimeEnvironment.getApplication(), app, null);
        SegmentSteps.network(RuntimeEnvironment.getApplication(), app, ConnectivityManager.TYPE_MOBILE); // nothing waits
        SegmentSteps.network(RuntimeEnvironment.getApplication(), app, null);
        SegmentSteps.writePost(app, "second tunnel");
        SegmentSteps.network(RuntimeEnvironment.getApplication(), app, ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, SegmentSteps.segments(server, rex.eid).size());
    }

    @Test
    public void withTheWifiOnlyOptionAPostWaitsOnMobileDataAndIsSentAtTheNextStartOnWifi() throws Exception {
        JSONObject amy = account("13800006102", "pw6102", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        // the "send only on Wi-Fi" option (no screen of the app opens its chooser)
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), 1, "pref_key_pub_seg_only_wifi");
        SegmentSteps.network(RuntimeEnvironment.getApplication(), null, ConnectivityManager.TYPE_MOBILE);
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        SegmentSteps.writePost(app, "big photo day");
        assertEquals(0, SegmentSteps.segments(server, rex.eid).size());

        SegmentSteps.network(RuntimeEnvironment.getApplication(), null, ConnectivityManager.TYPE_WIFI); // home
        restart();
        assertEquals(Arrays.asList("big photo day"), SegmentSteps.segments(server, rex.eid).get(0).texts);
    }

    @Test
    public void aPostTheServerRefusedIsRetriedFromTheEntityPage() throws Exception {
        JSONObject amy = account("13800006103", "pw6103", "amy");
        long uid = amy.getLong("uid");
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        Content c = SegmentSteps.content(server);
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        synchronized (c) {
            rex.owners.remove(uid); // for a moment the server says no
        }
        SegmentSteps.writePost(app, "second try");
        app.click("img_entity_avatar");
        assertEquals(Arrays.asList(app.string("label_seg_retry")), app.column("list_view", "tv_upload_status"));
        assertEquals(0, SegmentSteps.segments(server, rex.eid).size());

        synchronized (c) {
            rex.owners.add(uid);
        }
        app.clickInRow("list_view", 0, "tv_upload_status");
        assertEquals(1, SegmentSteps.segments(server, rex.eid).size());
        assertEquals(Arrays.asList("second try"), app.column("list_view", "tv_content"));
        assertEquals(android.view.View.GONE, app.dataRows("list_view").get(0)
                .findViewById(app.app.getResources().getIdentifier("tv_upload_status", "id", app.app.getPackageName())).getVisibility());
    }
}
