package com.zendarel.ta.biz.entity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;
import apiserver.Content;

import com.zendarel.ta.AppDriver;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Shared steps of the entity tests: seeding through the server stand-in and reading lists. */
final class EntitySteps {

    private EntitySteps() {
    }

    /** An entity made by this user and kept in the user's tree (its home cards). */
    static Content.Ent myEntity(ApiServer server, long uid, String name) {
        Content c = Content.of(server.store);
        Content.Ent e = c.newEntity(uid, 10, 11, name, null);
        c.pick(uid, e.eid, 4, true);
        return e;
    }

    /** Scrolls a list to its last row, as a person flicking down, and lets the app react. */
    static void scrollToEnd(AppDriver app, String listId) {
        ListView list = (ListView) app.find(listId);
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(400);
            app.advance(20);
        }
        app.settle();
    }

    /** A finger's tap on the view with this id name (touch down and up), which a view that is not clickable ignores. */
    static void tap(AppDriver app, String idName) {
        app.advance(1000);
        View v = app.find(idName);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    /** A photo for a gallery to hand back. */
    static Intent photo(AppDriver app, String name) throws Exception {
        File f = new File(app.app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return new Intent().setData(Uri.fromFile(f));
    }
}
