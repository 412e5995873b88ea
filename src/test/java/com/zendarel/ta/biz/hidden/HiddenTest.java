package com.zendarel.ta.biz.hidden;

import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.FreshProcessApp;
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;

import apiserver.Content;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the hidden-item tests: the device has a camera pointed at {@link SceneCamera#scene} and
 * stands at (lat, lng), the AMap stand-in's fix; each test stands at its own place, far from the
 * others' (the server stand-in lives as long as the JVM).
 */
@Config(shadows = SceneCamera.class, application = FreshProcessApp.class)
public abstract class HiddenTest extends AppTest {

    private static int places;

    protected double lat, lng = 116.4;
    protected Content content;

    @Before
    public void standSomewhereWithACamera() {
        content = Content.of(server.store);
        synchronized (HiddenTest.class) {
            lat = 20 + places++;
        }
        System.setProperty("amap.location.lat", String.valueOf(lat));
        System.setProperty("amap.location.lng", String.valueOf(lng));
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SceneCamera.scene = SceneCamera.scene(0);
    }

    @After
    public void leave() {
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lng");
    }

    /** A place this far north of where the device stands. */
    JSONObject place(double metersNorth) {
        return Content.put(new JSONObject(), "coordinate_type", 2, "latitude", lat + metersNorth / 111195.0,
                "longitude", lng);
    }

    /** The segments of this entity on the server. */
    List<Content.Seg> segmentsOf(Content.Ent e) {
        List<Content.Seg> list = new ArrayList<Content.Seg>();
        synchronized (content) {
            for (Content.Seg s : content.segments.values()) {
                if (s.eid == e.eid) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /** The types of the messages this user has received, oldest first. */
    List<Integer> messageTypes(JSONObject user) throws Exception {
        List<Integer> types = new ArrayList<Integer>();
        synchronized (content) {
            for (Content.Msg m : content.messages) {
                if (m.to == user.getLong("uid")) {
                    types.add(m.type);
                }
            }
        }
        return types;
    }

    /** An entity of this user, in the user's tree. */
    Content.Ent entity(JSONObject user, String name, int subType) throws Exception {
        synchronized (content) {
            Content.Ent e = content.newEntity(user.getLong("uid"), 2, subType, name, null);
            content.pick(user.getLong("uid"), e.eid, 2, true);
            return e;
        }
    }

    /** Opens the scan screen from the main screen (past its one-time guide). */
    static void openScan(AppDriver app) {
        app.click("tab_scan");
        app.click("btn_jump");
    }

    /** Takes a picture of this scene with the scan screen's camera. */
    static void shoot(AppDriver app, byte[] scene) {
        SceneCamera.scene = scene;
        app.click("camera_preview");
    }

    /** The hidden items shown as markers on the nearby map. */
    static List<HiddenProfile> markers(AppDriver app) {
        List<HiddenProfile> shown = new ArrayList<HiddenProfile>();
        for (Marker m : ((MapView) app.find("map")).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof HiddenProfile) {
                shown.add((HiddenProfile) m.getObject());
            }
        }
        return shown;
    }

    /** The marker of the hidden item with this message on the nearby map. */
    static Marker marker(AppDriver app, String message) {
        for (Marker m : ((MapView) app.find("map")).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof HiddenProfile && message.equals(((HiddenProfile) m.getObject()).message)) {
                return m;
            }
        }
        return null;
    }

    /**
     * A tap on the nearby map at this point of it (a marker drawn there takes it), a second after
     * the last step; the map takes it as a single tap once no second tap follows.
     */
    static void tapMap(AppDriver app, Point at) {
        app.advance(1000);
        View map = app.find("map");
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at.x, at.y, 0));
        app.advance(ViewConfiguration.getDoubleTapTimeout());
    }

    /** Draws a circle of this radius (pixels) around the middle of the view with one finger. */
    public static void circle(AppDriver app, String idName, int radius) {
        View v = app.find(idName);
        int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - radius, cy, 0));
        for (int i = 1; i <= 36; i++) {
            double a = Math.PI * 2 * i / 36;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    (float) (cx - radius * Math.cos(a)), (float) (cy + radius * Math.sin(a)), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, cx - radius, cy, 0));
        app.settle();
    }
}
