package com.zendarel.ta.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.MobclickAgent;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.lib.network.NetworkStateMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnalyticsTest extends FreshProcessTest {

    /** Publishing reports the time spent writing, the upload's duration and network, and success. */
    @Test
    public void publishingAPostSendsItsEvents() throws Exception {
        AppDriver app = homeWithOneEntity("13800001931");
        app.click("tv_i_know");
        MobclickAgent.events.clear();
        app.click("img_write");
        app.type("et_content", "counted");
        app.click("header_nav", "btn_right");
        app.advance(2000);

        List<String> ids = new ArrayList<String>();
        MobclickAgent.Event upload = null;
        for (MobclickAgent.Event e : MobclickAgent.events) {
            ids.add(e.id);
            upload = e.id.equals("pub_seg_api_procedure") ? e : upload;
        }
        assertTrue(ids.toString(), ids.indexOf("pub_seg_input_content") >= 0);
        assertTrue(ids.toString(), ids.indexOf("pub_seg_api_procedure") < ids.indexOf("pub_seg_ok"));
        assertEquals(NetworkStateMonitor.getNetworkState().getNetworkType(), upload.attributes.get("network"));
    }
}
