package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 59: drafts are kept per entity when leaving the editor, and dropped when asked. */
public class DraftsTest extends FreshProcessTest {

    @Test
    public void eachEntityKeepsItsOwnDraftUntilItIsDiscarded() throws Exception {
        JSONObject amy = account("13800005921", "pw5921", "amy");
        long uid = amy.getLong("uid");
        SegmentSteps.myEntity(server, uid, "Rex");
        SegmentSteps.myEntity(server, uid, "Tom");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");

        leaveWith(app, "half a thought about Rex", "btn_right"); // 保存草稿
        SegmentSteps.swipeUp(app, "pager"); // Tom's card
        leaveWith(app, "Tom slept all day", "btn_right");
        SegmentSteps.swipeDown(app, "pager"); // Rex again
        app.click("img_write");
        assertEquals("half a thought about Rex", draft(app));
        app.back();
        app.click("btn_left"); // 不保存: thrown away
        app.click("img_write");
        assertEquals("", draft(app));
        app.back(); // nothing written: leaves at once
        SegmentSteps.swipeUp(app, "pager");
        app.click("img_write");
        assertEquals("发布到Tom", ((TextView) app.find("header_nav", "tv_title")).getText().toString());
        assertEquals("Tom slept all day", draft(app));
    }

    private static void leaveWith(AppDriver app, String text, String choice) {
        app.click("img_write");
        app.type("et_content", text);
        app.back();
        app.click(choice); // the dialog's button
    }

    private static String draft(AppDriver app) {
        return ((TextView) app.find("et_content")).getText().toString();
    }
}
