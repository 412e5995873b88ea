package com.zendarel.ta.biz.segment;

import android.view.View;

import apiserver.ApiServer;
import apiserver.Content;

import com.zendarel.ta.AppDriver;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the segment tests: seeding through the server stand-in and reading lists. */
final class SegmentSteps {

    private SegmentSteps() {
    }

    static Content content(ApiServer server) {
        return Content.of(server.store);
    }

    /** An entity made by this user and kept in the user's tree (the home card shown first). */
    static Content.Ent myEntity(ApiServer server, long uid, String name) {
        Content c = content(server);
        synchronized (c) {
            Content.Ent e = c.newEntity(uid, 1, 1, name, null);
            e.avatar = server.store.keepFile(name + ".jpg", new byte[] {(byte) 0xff, (byte) 0xd8});
            c.pick(uid, e.eid, 2, true);
            return e;
        }
    }

    /** A comment on a segment, as if its author wrote it. */
    static Content.Comment comment(ApiServer server, Content.Seg s, long uid, String text) {
        Content c = content(server);
        synchronized (c) {
            Content.Comment cm = new Content.Comment();
            cm.cid = c.id();
            cm.sid = s.sid;
            cm.uid = uid;
            cm.text = text;
            c.comments.put(cm.cid, cm);
            return cm;
        }
    }

    /** A label of an entity, made by uid (call holding the content's lock). */
    static Content.Label label(Content c, Content.Ent e, long uid, String name) {
        Content.Label l = new Content.Label();
        l.id = c.id();
        l.eid = e.eid;
        l.cuid = uid;
        l.label = name;
        c.labels.put(l.id, l);
        return l;
    }

    /** How often the server was told of a share of "s<sid>" (a segment) or "e<eid>" (an entity). */
    static int shares(ApiServer server, String key) throws Exception {
        Content c = content(server);
        java.lang.reflect.Field f = Content.class.getDeclaredField("shares");
        f.setAccessible(true);
        synchronized (c) {
            Integer n = ((java.util.Map<String, Integer>) f.get(c)).get(key);
            return n == null ? 0 : n;
        }
    }

    /** The segments the server keeps on an entity, oldest first. */
    static List<Content.Seg> segments(ApiServer server, long eid) {
        Content c = content(server);
        List<Content.Seg> out = new ArrayList<Content.Seg>();
        synchronized (c) {
            for (Content.Seg s : c.segments.values()) {
                if (s.eid == eid) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** The comments the server keeps on a segment, oldest first. */
    static List<Content.Comment> comments(ApiServer server, Content.Seg s) {
        Content c = content(server);
        List<Content.Comment> out = new ArrayList<Content.Comment>();
        synchronized (c) {
            for (Content.Comment cm : c.comments.values()) {
                if (cm.sid == s.sid) {
                    out.add(cm);
                }
            }
        }
        return out;
    }

    /**
     * The device's network: a connection of this ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE),
     * or none for null; announced to the app as the system does when app is given.
     */
    static void network(android.app.Application device, AppDriver app, Integer type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) device.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = type == null ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(info);
        if (app != null) {
            device.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            app.settle();
        }
    }

    /** Writes a text post to the entity on the current home card. */
    static void writePost(AppDriver app, String text) {
        app.click("img_write");
        app.type("et_content", text);
        app.click("header_nav", "btn_right");
    }

    /** A finger flicking up across the middle of the view (the home cards page vertically). */
    static void swipeUp(AppDriver app, String idName) {
        swipe(app, idName, 0.8f, 0.2f);
    }

    /** A finger flicking down across the middle of the view. */
    static void swipeDown(AppDriver app, String idName) {
        swipe(app, idName, 0.2f, 0.8f);
    }

    private static void swipe(AppDriver app, String idName, float fromPart, float toPart) {
        app.advance(1000);
        View v = app.find(idName);
        float x = v.getWidth() / 2f, from = v.getHeight() * fromPart, to = v.getHeight() * toPart;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x,
                    from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, to, 0));
        app.advance(1000);
    }
}
