package com.zendarel.ta.biz.search;

import android.content.pm.PackageManager;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.FreshProcessApp;
import com.zendarel.ta.biz.hidden.SceneCamera;

import apiserver.Content;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Base of the search tests. Names carry a word of their own per test, since the server stand-in
 * lives as long as the JVM.
 */
@Config(shadows = SceneCamera.class, application = FreshProcessApp.class)
public abstract class SearchBase extends AppTest {

    protected Content content;

    @Before
    public void records() {
        content = Content.of(server.store);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    Content.Ent entity(JSONObject user, String name, int etype, int subType) throws Exception {
        synchronized (content) {
            Content.Ent e = content.newEntity(user.getLong("uid"), etype, subType, name, null);
            content.pick(user.getLong("uid"), e.eid, 1, true);
            return e;
        }
    }

    Content.Seg post(JSONObject user, Content.Ent e, String text) throws Exception {
        synchronized (content) {
            return content.post(user.getLong("uid"), e.eid, text);
        }
    }

    /** Opens the compose screen of a hidden post on the user's first entity (job 77), with a photo of a place. */
    static void composeHidden(AppDriver app) {
        app.click("tab_scan");
        app.click("btn_jump");
        app.click("rb_hidden");
        app.click("camera_preview");
    }
}
