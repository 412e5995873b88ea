package com.zendarel.ta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric the way a device would: it starts activities that the app starts,
 * finishes those that finish, hands results back, lets the main thread run while requests go to
 * the API server stand-in, and taps or types into views by id name. Used by RunApp and the tests.
 */
public final class AppDriver {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<Entry>();

    /** Starts the launcher activity. */
    public static AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static AppDriver launch(Intent intent) {
        AppDriver driver = new AppDriver();
        driver.open(intent, null, -1);
        driver.settle();
        return driver;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, Entry caller, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(c, caller, requestCode));
        c.setup().visible();
    }

    /** Lets the app run for a while: main-thread work, background requests, activity changes. */
    public void settle() {
        settle(300);
    }

    public void settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= followActivities();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Advances the app's clock (delayed posts, timeouts) and settles. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private boolean followActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            int requestCode = -1;
            if (top != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(top.controller.get()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    shadowOf(top.controller.get()).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            open(next, top, requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!a.isDestroyed()) {
                e.controller.pause().stop().destroy();
            }
            if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
                ShadowActivity finished = shadowOf(a);
                shadowOf(e.caller.controller.get()).callOnActivityResult(e.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return current().findViewById(id);
    }

    /**
     * Taps the view with this id name (in the showing dialog first, else in the current screen), a
     * second after the last step, as a person would (the app ignores taps less than a second apart).
     */
    public boolean click(String idName) {
        advance(1000);
        View v = find(idName);
        boolean done = v != null && v.performClick();
        settle();
        return done;
    }

    /** Taps row {@code position} of the list with this id name. */
    public boolean clickItem(String listIdName, int position) {
        advance(1000);
        AdapterView<?> list = (AdapterView<?>) find(listIdName);
        boolean done = list != null && list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle();
        return done;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible view tree of the current screen and of a showing dialog, with texts. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("screen: ").append(a == null ? "none" : a.getClass().getName()).append('\n');
        if (a != null) {
            dump(a.getWindow().getDecorView(), "", sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            sb.append("dialog:\n");
            dump(dialog.getWindow().getDecorView(), "", sb);
        }
        if (toast() != null) {
            sb.append("toast: ").append(toast()).append('\n');
        }
        return sb.toString();
    }

    /** The texts on the current screen and a showing dialog, one string. */
    public String texts() {
        return screen();
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + v.getClass().getSimpleName();
        if (v.getId() != View.NO_ID) {
            try {
                line += " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                line += " #" + Integer.toHexString(v.getId());
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            line += " \"" + t.getText() + "\"";
            if (t.getText().length() == 0 && t.getHint() != null) {
                line += " hint=\"" + t.getHint() + "\"";
            }
        }
        sb.append(line).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", sb);
            }
        }
    }
}
