package com.zendarel.ta.common.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationTest extends FreshProcessTest {

    @After
    public void noFix() {
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lng");
    }

    @Test
    public void placePickerListsPlacesNearestToTheCurrentFixFirst() throws Exception {
        JSONObject amy = account("13800001903", "secret1", "amy");
        long uid = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            c.pick(uid, c.newEntity(uid, 1, 1, "Rex", null).eid, 2, true);
            c.newEntity(uid, 4, 0, "Harbour Cafe", place(31.2304, 121.4737));
            c.newEntity(uid, 4, 0, "Summit Inn", place(39.9042, 116.4074));
        }
        System.setProperty("amap.location.lat", "39.9050");
        System.setProperty("amap.location.lng", "116.4080");
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("img_write");
        app.click("tv_location");
        String screen = app.screen();
        assertTrue(screen, screen.indexOf("Summit Inn") >= 0 && screen.indexOf("Summit Inn") < screen.indexOf("Harbour Cafe"));
    }

    @Test
    public void gpsFixOfTheSystemLocationManagerServesToo() throws Exception {
        JSONObject bob = account("13800001904", "secret1", "bob");
        long uid = bob.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            c.pick(uid, c.newEntity(uid, 1, 1, "Tom", null).eid, 2, true);
            c.newEntity(uid, 4, 0, "Harbour Cafe", place(31.2304, 121.4737));
            c.newEntity(uid, 4, 0, "Summit Inn", place(39.9042, 116.4074));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver app = loggedIn(bob);
        app.advance(3000);
        app.click("img_write");
        app.click("tv_location");
        assertFalse(app.screen().contains("Harbour Cafe")); // no fix yet
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(31.2300);
        gps.setLongitude(121.4740);
        gps.setAccuracy(10);
        gps.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.indexOf("Harbour Cafe") >= 0 && screen.indexOf("Harbour Cafe") < screen.indexOf("Summit Inn"));
    }

    private static JSONObject place(double lat, double lng) throws Exception {
        return new JSONObject().put("coordinate_type", 2).put("latitude", lat).put("longitude", lng);
    }
}
