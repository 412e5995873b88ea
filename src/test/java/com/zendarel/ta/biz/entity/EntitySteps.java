package com.zendarel.ta.biz.entity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.Content;

import com.zendarel.ta.AppDriver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

    /** From the home screen (first-run guide closed), the entity page of the current card. */
    static void openCurrentCard(AppDriver app) {
        app.click("tv_i_know");
        app.click("img_entity_avatar");
    }

    /** The data rows of a list (headers and footers left out), each built as the list shows it. */
    static List<View> rows(AppDriver app, String listId) {
        android.widget.AbsListView list = (android.widget.AbsListView) app.find(listId);
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(a.getView(i, null, list));
        }
        return out;
    }

    /** The text of the view with this id name in each data row of a list. */
    static List<String> column(AppDriver app, String listId, String idName) {
        int id = app.app.getResources().getIdentifier(idName, "id", app.app.getPackageName());
        List<String> out = new ArrayList<String>();
        for (View row : rows(app, listId)) {
            TextView t = (TextView) row.findViewById(id);
            out.add(t == null ? null : t.getText().toString());
        }
        return out;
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

    /** Taps the view with this id name inside the shown row (data position, headers left out) of a list. */
    static boolean clickInRow(AppDriver app, String listId, int position, String idName) {
        app.advance(1000);
        android.widget.AbsListView list = (android.widget.AbsListView) app.find(listId);
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        View row = list.getChildAt(headers + position - list.getFirstVisiblePosition());
        View v = row == null ? null : row.findViewById(app.app.getResources().getIdentifier(idName, "id", app.app.getPackageName()));
        boolean done = v != null && v.performClick();
        app.settle();
        return done;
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

    /** Types into the text box of the showing dialog (those the app builds without an id). */
    static void typeInDialog(AppDriver app, String text) {
        ((android.widget.EditText) first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.EditText.class)).setText(text);
        app.settle();
    }

    static View first(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = first(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String string(AppDriver app, String name) {
        return app.app.getString(app.app.getResources().getIdentifier(name, "string", app.app.getPackageName()));
    }
}
