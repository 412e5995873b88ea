package com.zendarel.ta.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.activity.StartActivity;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Cache expiry: what the caches hand out before and after an entry's time is up. */
public class CacheRulesTest extends FreshProcessTest {

    /** The session lives in the expiring cache: once its time has passed, the next start asks to log in. */
    @Test
    public void sessionPastItsTimeAsksToLogInAgain() throws Exception {
        JSONObject amy = account("13800001950", "secret1", "amy");
        PrefsHelper.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), true, "pref_key_first_launch2");
        Session session = new Session(server.store.newSession(amy.getLong("uid")), "13800001950", amy.getLong("uid"));
        SessionManager.getInstance().saveSession(session, 3);
        AppDriver app = AppDriver.launch();
        assertEquals(MainActivity.class, app.current().getClass());

        Thread.sleep(3500);
        app = restart();
        assertEquals(StartActivity.class, app.current().getClass());
        assertNotNull(app.screen(), app.find("et_mobile"));
    }

    /**
     * A cached response is answered from memory until it expires and is then fetched again; one
     * kept in the database and expired is shown once more after a restart while it is refreshed.
     */
    @Test
    public void expiredResponsesAreFetchedAgainOrShownOnceWhileRefreshed() throws Exception {
        JSONObject amy = account("13800001951", "secret1", "amy");
        long a = amy.getLong("uid");
        Content c = Content.of(server.store);
        long rex;
        synchronized (c) {
            rex = c.newEntity(a, 1, 1, "Rex", null).eid;
            c.pick(a, rex, 2, true);
            c.post(a, rex, "one");
        }
        AppDriver app = loggedIn(amy);
        assertEquals("[one]", newest(app, rex));
        synchronized (c) {
            c.post(a, rex, "two");
        }
        assertEquals("[one]", newest(app, rex)); // from the cache
        Thread.sleep(3500); // expiry is counted in whole seconds
        assertEquals("[two, one]", newest(app, rex)); // expired: fetched again

        synchronized (c) {
            c.post(a, rex, "three");
        }
        Thread.sleep(3500); // expiry is counted in whole seconds
        app = restart();
        assertEquals("[two, one]", newest(app, rex)); // expired, from the database, once
        Thread.sleep(500);
        assertEquals("[three, two, one]", newest(app, rex)); // the refreshed answer
    }

    /** The newest posts of the entity, through the app's request layer, cached 2 s in the database. */
    private static String newest(AppDriver app, long eid) throws Exception {
        Session s = SessionManager.getInstance().getSession();
        Request request = ApiRequests.getNewestSegments(s.sessionId, s.uid, eid, 0L, 0, 10);
        request.setCacheEnabled(true);
        request.setCacheStoredInDb(true);
        request.setCacheExpireSeconds(2);
        final List<String> texts = new ArrayList<String>();
        final boolean[] done = {false};
        RequestHub.getInstance(app.app).execute(request, new RequestManager.RequestListener() {
            @Override
            public void onRequestFinished(Request r, Bundle data) {
                List<SegmentSummary> list = data.getParcelableArrayList("newest_segments");
                for (SegmentSummary summary : list) {
                    texts.add(summary.segment.content.text);
                }
                done[0] = true;
            }

            @Override
            public void onRequestError(Request r, Bundle data, int statusCode, int errorType) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            app.settle(50);
        }
        return texts.toString();
    }
}
