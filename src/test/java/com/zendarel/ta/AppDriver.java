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
    /** The app was left with Home: its top screen is stopped. */
    private boolean away;
    /** Intents for other apps (camera, gallery, share targets) the app started, oldest first. */
    public final List<Intent> outside = new ArrayList<Intent>();
    private final List<Entry> outsideCallers = new ArrayList<Entry>();
    private final java.util.Map<String, Intent> answers = new java.util.HashMap<String, Intent>();

    /** Starts the launcher activity. */
    public static AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static AppDriver launch(Intent intent) {
        AppDriver driver = new AppDriver();
        driver.app.registerActivityLifecycleCallbacks(STOPPED_WINDOWS);
        driver.open(intent, null, -1);
        driver.settle();
        return driver;
    }

    /**
     * As ActivityThread does on a device, a stopped activity's windows are marked stopped, so they
     * are neither measured nor drawn until it starts again (a screen under another one does not lay
     * itself out while its data changes).
     */
    private static final Application.ActivityLifecycleCallbacks STOPPED_WINDOWS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity a) {
            android.view.WindowManagerGlobal.getInstance().setStoppedState(a.getActivityToken(), false);
        }

        @Override
        public void onActivityStopped(Activity a) {
            android.view.WindowManagerGlobal.getInstance().setStoppedState(a.getActivityToken(), true);
        }

        @Override
        public void onActivityCreated(Activity a, android.os.Bundle state) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, android.os.Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    };

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, Entry caller, int requestCode) {
        Entry single = singleTaskEntry(intent);
        if (single != null) {
            bringBack(single, intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (boolean top = true; !stack.isEmpty(); top = false) {
                Entry gone = stack.remove(stack.size() - 1);
                ActivityController<? extends Activity> c = gone.controller;
                (away || !top || notResumed.remove(gone) ? c : c.pause().stop()).destroy();
            }
        } else if (!stack.isEmpty() && !away) {
            Entry below = stack.get(stack.size() - 1);
            if (notResumed.remove(below)) {
                // already stopped: it was finishing when the screen over it closed
            } else if (translucent(intent)) { // the screen below stays visible: paused, not stopped
                below.controller.pause();
                pausedOnly.add(below);
            } else {
                below.controller.pause().stop();
            }
        }
        away = false;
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

    /**
     * The user leaves the app (Home) for this long, in real time as the app measures it, and comes
     * back to the same screen.
     */
    public void leaveAndReturn(long millis) {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        top.restart().resume();
        settle();
    }

    /** The screen of a singleTask activity (manifest launchMode) that is already open, if any. */
    private Entry singleTaskEntry(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            return null;
        }
        try {
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
        for (Entry e : stack) {
            Activity a = e.controller.get();
            if (a.getClass().getName().equals(intent.getComponent().getClassName()) && !a.isFinishing()) {
                return e;
            }
        }
        return null;
    }

    /** As Android does for a singleTask activity: the screens over it close and it gets the intent (onNewIntent). */
    private void bringBack(Entry target, Intent intent) {
        boolean shown = true;
        while (stack.get(stack.size() - 1) != target) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1).controller;
            (away || !shown ? c : c.pause().stop()).destroy();
            shown = false;
        }
        if (shown && !away) {
            target.controller.pause().newIntent(intent).resume();
        } else {
            target.controller.restart().newIntent(intent).resume();
        }
        away = false;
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
            busy |= followServices();
            busy |= workersBusy();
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

    /**
     * Whether a request or background task is still running: a request worker or a pool thread
     * (the app's ThreadHelper, the server stand-in's) that is not parked waiting for work.
     */
    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if ((name.startsWith("RequestService-") || name.matches("pool-\\d+-thread-\\d+"))
                    && t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    /** Advances the app's clock (delayed posts, timeouts) and settles. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * The user leaves the app (home button) for this long of app time and comes back to it: the
     * current screen is paused and stopped, the clock moves on, then it restarts and resumes.
     */
    public void leave(long millis) {
        home();
        advance(millis);
        if (away && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
            away = false;
        }
        settle();
    }

    /** Runs the IntentServices the app started (the push service a message arrives through). */
    private boolean followServices() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls.asSubclass(android.app.IntentService.class), next)
                            .create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            changed = true;
        }
        return changed;
    }

    /** The user leaves the app (Home): its screen is paused and stopped, the app is in the background. */
    public void home() {
        if (!stack.isEmpty() && !away) {
            stack.get(stack.size() - 1).controller.pause().stop();
            away = true;
        }
        settle();
    }

    private boolean followActivities() {
        boolean changed = false;
        // Robolectric hands back the newest start first: open them in the order the app started them
        // (e.g. StartActivity starting the main screen and then the browser on top of it).
        List<Intent> started = new ArrayList<Intent>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        Entry starter = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<ShadowActivity.IntentForResult>();
        for (ShadowActivity.IntentForResult r; starter != null
                && (r = shadowOf(starter.controller.get()).getNextStartedActivityForResult()) != null; ) {
            forResults.add(r);
        }
        for (Intent next : started) {
            Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResults) {
                if (r.intent == next) {
                    requestCode = r.requestCode;
                    top = starter;
                }
            }
            if (next.getComponent() == null) { // another app's screen: the test answers it
                outside.add(next);
                outsideCallers.add(new Entry(null, top, requestCode));
                if (top != null) {
                    top.controller.pause().stop();
                }
                changed = true;
                continue;
            }
            open(next, top, requestCode);
            changed = true;
        }
        if (!outside.isEmpty() && answers.containsKey(outsideIntent().getAction())) {
            answerOutside(Activity.RESULT_OK, answers.remove(outsideIntent().getAction()));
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
                // only the shown top screen is still resumed; the others were paused and stopped
                // when a screen opened over them (pausing twice would tell the app it is in the background)
                (wasTop && !away && !notResumed.remove(e) ? e.controller.pause().stop() : e.controller).destroy();
            }
            if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
                ShadowActivity finished = shadowOf(a);
                shadowOf(e.caller.controller.get()).callOnActivityResult(e.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty() && !away) {
                Entry below = stack.get(stack.size() - 1);
                handOver();
                if (below.controller.get().isFinishing()) {
                    notResumed.add(below); // it finishes without showing again
                } else {
                    (pausedOnly.remove(below) ? below.controller : below.controller.restart()).resume();
                }
            }
            changed = true;
        }
        return changed;
    }

    /** Top screens that were finishing when the screen over them closed: still stopped. */
    private final java.util.Set<Entry> notResumed = new java.util.HashSet<Entry>();

    /**
     * On a device the screen below comes back only after the system's switch, a few milliseconds
     * later: work the app's threads are handing to the main thread (a logout message that finishes
     * that screen...) runs first.
     */
    private static void handOver() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Screens left only paused because a translucent one (manifest theme) opened over them. */
    private final java.util.Set<Entry> pausedOnly = new java.util.HashSet<Entry>();

    /** Whether the activity the intent opens has a translucent window (its manifest theme says so). */
    private boolean translucent(Intent intent) {
        try {
            int theme = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).getThemeResource();
            Resources.Theme t = app.getResources().newTheme();
            t.applyStyle(theme, true);
            android.content.res.TypedArray a = t.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            boolean translucent = a.getBoolean(0, false);
            a.recycle();
            return translucent;
        } catch (android.content.pm.PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The next intent for another app with this action (e.g. Intent.ACTION_PICK) is answered
     * RESULT_OK with this data as soon as it is sent, as that app would (a gallery handing back a photo).
     */
    public void answer(String action, Intent data) {
        answers.put(action, data);
    }

    /** The latest intent for another app (camera, gallery...), or null. */
    public Intent outsideIntent() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    /** Answers the latest intent for another app, as that app would when it closes, and settles. */
    public void answerOutside(int resultCode, Intent data) {
        Entry e = outsideCallers.remove(outsideCallers.size() - 1);
        outside.remove(outside.size() - 1);
        if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
            shadowOf(e.caller.controller.get()).callOnActivityResult(e.requestCode, resultCode, data);
        }
        if (e.caller != null && stack.contains(e.caller)) {
            e.caller.controller.restart().resume();
        }
        settle();
    }

    /**
     * The newest dialog that shows over the current screen. A dialog of a screen underneath (its
     * owner activity is not the current one) is hidden by the current screen and is not it.
     */
    private Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Activity owner = ownerOf(d);
            if (d.isShowing() && (owner == null || owner == current())) {
                return d;
            }
        }
        return null;
    }

    /** The activity a dialog shows over: its owner, else the activity its context wraps, or null. */
    private static Activity ownerOf(Dialog d) {
        if (d.getOwnerActivity() != null) {
            return d.getOwnerActivity();
        }
        for (android.content.Context c = d.getContext(); c instanceof android.content.ContextWrapper;
                c = ((android.content.ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
        }
        return null;
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        View shown = shownWithId(current().getWindow().getDecorView(), id);
        return shown != null ? shown : current().findViewById(id);
    }

    /** The first view with this id that is shown (itself and its parents visible), if any. */
    private static View shownWithId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shownWithId(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** The view with this id name inside the view with parentIdName (e.g. a fragment's own header_nav). */
    public View find(String parentIdName, String idName) {
        View parent = find(parentIdName);
        return parent == null ? null : parent.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    /** Taps the view with this id name inside the view with parentIdName, like {@link #click(String)}. */
    public boolean click(String parentIdName, String idName) {
        advance(1000);
        View v = find(parentIdName, idName);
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

    /**
     * Taps the visible view showing exactly this text (not a text box; in the showing dialog first,
     * else in the current screen), a second after the last step: its nearest clickable ancestor,
     * or the list row that holds it.
     */
    public boolean clickText(String text) {
        advance(1000);
        View v = null;
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            v = withText(dialog.getWindow().getDecorView(), text);
        }
        if (v == null) {
            v = withText(current().getWindow().getDecorView(), text);
        }
        boolean done = false;
        for (View at = v; at != null && !done; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView && !at.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                done = list.performItemClick(at, position, list.getItemIdAtPosition(position));
            } else if (at.isClickable()) {
                done = at.performClick();
            }
        }
        settle();
        return done;
    }

    /**
     * Taps the view with this id name inside the shown row of the list (list id name) that shows
     * this text somewhere, a second after the last step (e.g. the accept button of one message).
     */
    public boolean clickInRow(String listIdName, String rowText, String idName) {
        advance(1000);
        ViewGroup list = (ViewGroup) find(listIdName);
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        boolean done = false;
        for (int i = 0; list != null && i < list.getChildCount() && !done; i++) {
            View row = list.getChildAt(i);
            View target = row.findViewById(id);
            if (withText(row, rowText) != null && target != null && target.isShown()) {
                done = target.performClick();
            }
        }
        settle();
        return done;
    }

    /** Long-presses the list row or view showing exactly this text, a second after the last step. */
    public boolean longClickText(String text) {
        advance(1000);
        View v = withText(current().getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof AdapterView) && !v.isLongClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        boolean done = v != null && v.performLongClick();
        settle();
        return done;
    }

    /**
     * Touches the visible view showing exactly this text (in the showing dialog first), a second
     * after the last step: a finger down and up on it, for views that read touches, not clicks.
     */
    public boolean tapText(String text) {
        advance(1000);
        View v = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            v = withText(dialog.getWindow().getDecorView(), text);
        }
        if (v == null) {
            v = withText(current().getWindow().getDecorView(), text);
        }
        boolean done = v != null && tap(v);
        settle();
        return done;
    }

    /** A finger down and up (80 ms later) in the middle of the view, delivered to it. */
    public static boolean tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = v.dispatchTouchEvent(down);
        handled |= v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        return handled;
    }

    /**
     * A finger held on the middle of the view (as the screen gets it) past the long-press time,
     * then lifted, a second after the last step.
     */
    public void longPress(View v) {
        advance(1000);
        float[] at = middle(v);
        long t = android.os.SystemClock.uptimeMillis();
        touch(t, t, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        touch(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0], at[1]);
        settle();
    }

    /** Two quick taps on the middle of the view (as the screen gets them), a second after the last step. */
    public void doubleTap(View v) {
        advance(1000);
        float[] at = middle(v);
        long t = android.os.SystemClock.uptimeMillis();
        touch(t, t, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(t, t + 60, android.view.MotionEvent.ACTION_UP, at[0], at[1]);
        touch(t + 150, t + 150, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(t + 150, t + 210, android.view.MotionEvent.ACTION_UP, at[0], at[1]);
        passTime(600);
        settle();
    }

    /**
     * Lets this much time pass on the app's clock and the wall clock together, frame by frame, as
     * on a device: the app's clock follows the wall clock, and each frame the screen is drawn
     * (views that scroll or animate while drawn, such as a pager settling on a page, move on).
     * For animations and timers that go by either clock; the screens the app opens or closes
     * meanwhile are followed.
     */
    public void passTime(long millis) {
        View decor = current().getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        long start = System.currentTimeMillis();
        for (long passed = 0; passed < millis; ) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = Math.min(millis, System.currentTimeMillis() - start);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
            passed = now;
            decor.draw(new android.graphics.Canvas(frame));
        }
        followActivities();
    }

    /**
     * A finger drawn quickly across the middle of the view (as the screen gets it) from side to
     * side: to the left when {@code toLeft} (the next page), else to the right.
     */
    public void swipe(View v, boolean toLeft) {
        advance(1000);
        float[] at = middle(v);
        float from = toLeft ? at[0] + v.getWidth() * 0.4f : at[0] - v.getWidth() * 0.4f;
        float step = (toLeft ? -v.getWidth() : v.getWidth()) * 0.08f;
        long t = android.os.SystemClock.uptimeMillis();
        touch(t, t, android.view.MotionEvent.ACTION_DOWN, from, at[1]);
        for (int i = 1; i <= 10; i++) {
            touch(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, from + i * step, at[1]);
        }
        touch(t, t + 110, android.view.MotionEvent.ACTION_UP, from + 10 * step, at[1]);
        passTime(600);
        settle();
    }

    private static float[] middle(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return new float[] {xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f};
    }

    /** One touch event to the current screen's window, at window coordinates. */
    private void touch(long downTime, long time, int action, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, time, action, x, y, 0);
        current().getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The shown texts of every row of the list with this id name (its header rows included), one
     * string per row with the texts joined by " | ", as scrolling through the list shows them.
     */
    public List<String> rows(String listIdName) {
        AdapterView<?> list = (AdapterView<?>) find(listIdName);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            shownTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(android.text.TextUtils.join(" | ", texts));
        }
        return rows;
    }

    private static void shownTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shownTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Types into the (first) text box of the showing dialog, one the app built without an id. */
    public void typeInDialog(String text) {
        Dialog dialog = shownDialog();
        EditText box = dialog == null ? null : firstEditText(dialog.getWindow().getDecorView());
        if (box == null) {
            throw new IllegalStateException("no text box in a showing dialog:\n" + screen());
        }
        box.setText(text);
        settle();
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    public void back() {
        Dialog dialog = shownDialog();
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
        Dialog dialog = shownDialog();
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

    /** The data rows of the list with this id name (headers and footers left out), each built as the list shows it. */
    public List<View> dataRows(String listIdName) {
        android.widget.AbsListView list = (android.widget.AbsListView) find(listIdName);
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) {
            a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(a.getView(i, null, list));
        }
        return out;
    }

    /** The text of the view with this id name in each data row of the list (null for a row without one). */
    public List<String> column(String listIdName, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<String> out = new ArrayList<String>();
        for (View row : dataRows(listIdName)) {
            TextView t = (TextView) row.findViewById(id);
            out.add(t == null ? null : t.getText().toString());
        }
        return out;
    }

    /**
     * Taps the view with this id name in data row {@code row} of the list (headers left out), a
     * second after the last step: in the shown row, or in the row as the list builds it when that
     * row is out of sight.
     */
    public boolean clickInRow(String listIdName, int row, String idName) {
        advance(1000);
        android.widget.AbsListView list = (android.widget.AbsListView) find(listIdName);
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
        int at = row + headers - list.getFirstVisiblePosition();
        View shown = at >= 0 && at < list.getChildCount() ? list.getChildAt(at) : null;
        View v = shown != null ? shown.findViewById(id) : dataRows(listIdName).get(row).findViewById(id);
        boolean done = v != null && v.performClick();
        settle();
        return done;
    }

    /** The app's string with this resource name. */
    public String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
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
