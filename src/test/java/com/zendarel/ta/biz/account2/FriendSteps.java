package com.zendarel.ta.biz.account2;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.zendarel.ta.AppDriver;

import apiserver.Content;
import apiserver.Store;
import apiserver.UserArea;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Steps and seeds the friends, contacts and groups tests share. */
final class FriendSteps {

    private FriendSteps() {
    }

    /** Opens the friends tab, answering the one-time contacts question with yes or no. */
    static void friendsTab(AppDriver app, boolean uploadContacts) {
        app.click("tab_friend");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(android.R.id.button1) != null) {
            app.clickText(uploadContacts ? "是" : "否");
        }
    }

    /** Touches a letter (A-Z, then #) on the alphabet side bar with this id name and lifts the finger. */
    static void touchSideBar(AppDriver app, String idName, char letter) {
        app.advance(1000);
        View bar = app.find(idName);
        // a finger on the screen puts the window in touch mode (no list row stays selected), as on a device
        ReflectionHelpers.callInstanceMethod(bar.getViewRootImpl(), "ensureTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        int index = letter == '#' ? 26 : letter - 'A';
        float y = (index + 0.5f) * bar.getHeight() / 27;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, y, 0));
        app.advance(500);
    }

    /** Logs out from the drawer's account screen and logs in as another account on the login screen. */
    static void switchUser(AppDriver app, String mobile, String password) {
        while (app.current() != null && !app.current().getClass().getSimpleName().equals("MainActivity")) {
            app.back();
        }
        app.click("drawer_account");
        app.click("btn_logout");
        app.type("et_mobile", mobile);
        app.type("et_password", password);
        app.click("btn_confirm");
    }

    static void befriend(Store store, long a, long b) {
        store.area(UserArea.Records.class).befriend(a, b);
    }

    static boolean areFriends(Store store, long a, long b) {
        return store.area(UserArea.Records.class).isFriend(a, b);
    }

    /** An entity the user created and shows in the tree. */
    static Content.Ent entity(Store store, long uid, String name) {
        Content c = Content.of(store);
        synchronized (c) {
            Content.Ent e = c.newEntity(uid, 1, 1, name, null);
            c.pick(uid, e.eid, 2, true);
            return e;
        }
    }

    /** The phone book: rows of contact id, name and number, served as the contacts provider would. */
    static void phoneBook(String... idNameNumber) {
        PhoneBook.rows.clear();
        for (int i = 0; i + 2 < idNameNumber.length; i += 3) {
            PhoneBook.rows.add(new String[]{idNameNumber[i], idNameNumber[i + 1], idNameNumber[i + 2]});
        }
        Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
    }

    /** The contacts provider's phone rows (contact_id, display_name, data1), with "col = ?" selections. */
    public static final class PhoneBook extends ContentProvider {
        static final List<String[]> rows = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] all = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
            String[] cols = projection == null ? all : projection;
            MatrixCursor cursor = new MatrixCursor(cols);
            for (String[] row : rows) {
                if (matches(row, all, selection, args)) {
                    Object[] out = new Object[cols.length];
                    for (int i = 0; i < cols.length; i++) {
                        out[i] = row[java.util.Arrays.asList(all).indexOf(cols[i])];
                    }
                    cursor.addRow(out);
                }
            }
            return cursor;
        }

        private static boolean matches(String[] row, String[] all, String selection, String[] args) {
            if (selection == null) {
                return true;
            }
            String[] terms = selection.split(" AND ");
            for (int i = 0; i < terms.length; i++) {
                String col = terms[i].replace("= ?", "").trim();
                if (!row[java.util.Arrays.asList(all).indexOf(col)].equals(args[i])) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
