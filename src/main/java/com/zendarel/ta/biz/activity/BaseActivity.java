/*
 * Base screen for the app's activities. Each instance joins the app-wide message pump and the
 * application's component callbacks for its whole life, and a screen that needs a login closes
 * itself when the session is not valid. Fragments are hosted in R.id.container, either through
 * pushFragment or through openFragmentFromIntent, which reads a class name and options from the
 * intent. Every push goes onto the back stack under a tag made from the class hash, and
 * onBackPressed finishes the activity instead of popping the last entry. Dialog helpers are
 * created lazily for each activity, while the fragment cache is static and shared by all of them.
 * A logout message clears caches and the session, then restarts the task at StartActivity.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.biz.widget.LoadingDialog;
import com.zendarel.ta.biz.widget.LoadingDialog2;
import com.zendarel.ta.biz.widget.MaskDialog;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.MessageDialog;
import com.zendarel.ta.common.display.ObjectCache;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.RequestHub;

public abstract class BaseActivity extends FragmentActivity implements MessageHandler {

    public interface IntentHandler {

        void handleIntent(Intent intent);
    }

    /**
     * Lets the current screen veto back navigation; onBackPressed only finishes or pops when
     * allowBackPress returns true.
     */
    public interface BackPressListener {

        boolean allowBackPress();
    }

    /**
     * Holds at most one listener: a later setBackPressListener call replaces the earlier one, and
     * null restores the default back behaviour.
     */
    private BackPressListener backPressListener;
    /**
     * Static, so one cache serves every BaseActivity in the process and outlives any single
     * activity; pushFragment draws fragment instances from it.
     */
    private static ObjectCache fragmentCache;
    /**
     * Each dialog field stays null until its getter first runs, and the dialog then uses this
     * activity as its context.
     */
    private LoadingDialog popupDialog;
    public boolean exitRequested = false;
    /**
     * Set while a screen shows its own modal dialog, so that no second one opens over it.
     */
    public boolean dialogShowing = false;
    private LoadingDialog2 tipDialog;
    private MaskDialog confirmDialog;

    private MessageDialog pickerDialog;
    private MessageBoxDialog menuDialog;
    private EditBoxDialog bottomDialog;

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Simple class name, written to the debug log at each lifecycle step so the logs show which
     * screen is moving.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(getPageName());
        // Every live screen subscribes to logout messages here; onDestroy removes the same pair,
        // so the pump holds no reference after the activity dies.
        MessagePump.getInstance().addListener(MessageType.ACCOUNT_LOGOUT_SUCCESS, this);

        // Registers this activity for the application's component callbacks (configuration and
        // memory events). The unregister in onDestroy must match it, or the application keeps the
        // finished activity reachable.
        MyApplication.getInstance().registerComponentCallbacks(this);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(getPageName());
        MessagePump.getInstance().removeListener(MessageType.ACCOUNT_LOGOUT_SUCCESS, this);

        MyApplication.getInstance().unregisterComponentCallbacks(this);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(getPageName());

        // Checked on each onStart, not only at creation, so a screen brought back after the
        // session ended is closed as well: it shows a log-in-first toast and finishes.
        if (needsLogin()) {
            if (!SessionManager.getInstance().isSessionValid()) {
                ToastUtils.show(this,"请先登录.");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(getPageName());

        // The application-wide and Umeng analytics resume calls are paired with the pause calls in
        // onPause.
        MyApplication.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        Logger.debug(getPageName());
        super.onPause();

        MyApplication.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);

        // Calling these getters creates the dialogs if they did not exist yet. The menu and picker
        // dialogs close at once, while the popup dialog is dismissed after a delay.
        getMenuDialog().dismissDialog();
        getPickerDialog().dismissDialog();
        getPopupDialog().dismissDelayed();
    }

    @Override
    protected void onStop() {
        Logger.debug(getPageName());
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug(getPageName());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(getPageName());
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(getPageName());
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug(getPageName());
    }

    /**
     * Reads the fragment class name from the "clazz" extra and options from the "args" bundle
     * ("title", "cache", "anim"). With no class name nothing happens, and a class that cannot be
     * found is only logged.
     */
    public void openFragmentFromIntent(Intent intent) {
        try {
            String clazz = intent.getStringExtra("clazz");
            if (!TextUtils.isEmpty(clazz)) {
                // Loads the class without running its static initialisers, so the Fragment check
                // below happens before any of its code runs.
                Class<?> fragmentClazz = Class.forName(clazz, false, getClassLoader());
                if (!Fragment.class.isAssignableFrom(fragmentClazz)) {
                    Logger.debug("not a fragment class %s", clazz);
                    return;
                }
                // This same bundle is later handed to the fragment as its arguments, option keys
                // included.
                Bundle args = intent.getBundleExtra("args");
                String title = null;
                boolean cache = false;
                boolean anim = false;
                if (args != null) {
                    title = args.getString("title");
                    cache = args.getBoolean("cache");
                    anim = args.getBoolean("anim");
                }
                if (!TextUtils.isEmpty(title))
                    setActivityTitle(title);
                // An animation is only applied when a fragment already sits in the container; the
                // first fragment is placed without one, even if anim was requested.
                if (anim) {
                    if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                        Logger.debug("push fragment %s, cache %s, anim %s",
                                fragmentClazz, cache, false);
                        pushFragment(fragmentClazz, args, R.id.container, cache,
                                false);
                    } else {
                        Logger.debug("push fragment %s, cache %s, anim %s",
                                fragmentClazz, cache, true);
                        pushFragment(fragmentClazz, args, R.id.container, cache,
                                true);
                    }
                } else {
                    Logger.debug("push fragment %s, cache %s, anim %s",
                            fragmentClazz, cache, false);
                    pushFragment(fragmentClazz, args, R.id.container, cache,
                            false);
                }
            }
        } catch (ClassNotFoundException cnfe) {
            Logger.error(cnfe);
        }
    }

    /**
     * Double-checked lazy creation of the shared static cache, locking on the class so that two
     * activities cannot each create one.
     */
    public ObjectCache getFragmentCache() {
        if (fragmentCache == null) {
            synchronized (BaseActivity.class) {
                if (fragmentCache == null) {
                    fragmentCache = new ObjectCache();
                }
            }
        }
        return fragmentCache;
    }

    public LoadingDialog getPopupDialog() {
        if (popupDialog == null) {
            synchronized (BaseActivity.class) {
                if (popupDialog == null) {
                    popupDialog = new LoadingDialog(this,
                            android.R.style.Theme_NoTitleBar);
                }
            }
        }
        return popupDialog;
    }

    public LoadingDialog2 getTipDialog() {
        if (tipDialog == null) {
            synchronized (BaseActivity.class) {
                if (tipDialog == null) {
                    tipDialog = new LoadingDialog2(this,
                            android.R.style.Theme_NoTitleBar);
                }
            }
        }
        return tipDialog;
    }

    public MaskDialog getConfirmDialog() {
        if (confirmDialog == null) {
            synchronized (BaseActivity.class) {
                if (confirmDialog == null) {
                    confirmDialog = new MaskDialog(this,
                            android.R.style.Theme_NoTitleBar);
                }
            }
        }
        return confirmDialog;
    }

    public synchronized MessageDialog getPickerDialog() {
        if (pickerDialog == null) {
            synchronized (BaseActivity.class) {
                if (pickerDialog == null) {
                    pickerDialog = new MessageDialog(this,
                            android.R.style.Theme_NoTitleBar);
                }
            }
        }
        return pickerDialog;
    }

    public synchronized MessageBoxDialog getMenuDialog() {
        if (menuDialog == null) {
            synchronized (BaseActivity.class) {
                if (menuDialog == null) {
                    menuDialog = new MessageBoxDialog(this,
                            android.R.style.Theme_NoTitleBar);
                }
            }
        }
        return menuDialog;
    }
    
    public synchronized EditBoxDialog getBottomDialog() {
        if (bottomDialog == null) {
            synchronized (BaseActivity.class) {
                if (bottomDialog == null) {
                    bottomDialog = new EditBoxDialog(this,
                            android.R.style.Theme_NoTitleBar);
                }
            }
        }
        return bottomDialog;
    }

    /**
     * Shows a fragment of clazz in container id and records it on the back stack under the decimal
     * string of clazz.hashCode(), which also serves as its fragment tag.
     */
    protected void pushFragment(Class<?> clazz, Bundle args, int id,
            boolean cache, boolean anim) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        // Sets the enter and exit animations for this push, plus the ones used when this entry is
        // later popped.
        if (anim) {
            tx.setCustomAnimations(R.anim.open_slide_in, R.anim.open_slide_out,
                    R.anim.close_slide_in,
                    R.anim.close_slide_out);
        }

        Fragment fragment;
        // With cache on, a fragment the manager already holds under the class tag is reused first;
        // only if there is none is the shared cache asked.
        if (cache) {
            fragment = fm.findFragmentByTag(String.valueOf(clazz.hashCode()));
            if (fragment == null) {
                fragment = (Fragment) getFragmentCache().getOrCreate(clazz,
                        cache);
            }
        } else {
            // Without cache, the class is first dropped from the shared cache, so the getOrCreate
            // call that follows does not hand back an earlier instance.
            evictFragment(clazz);
            fragment = (Fragment) getFragmentCache().getOrCreate(clazz, false);
        }

        // If the chosen fragment is already in the container, nothing is committed, so repeating a
        // push does not stack duplicates.
        if (fragment != fm.findFragmentById(id)) {
            if (fragment != null) {
                if (args != null) {
                    fragment.setArguments(args);
                }
                tx.replace(id, fragment, String.valueOf(clazz.hashCode()));
                // Each push adds one back-stack entry, and onBackPressed and popAllFragments both
                // rely on this count.
                tx.addToBackStack(String.valueOf(clazz.hashCode()));
            }
            tx.commit();
        }
    }

    public void evictFragment(Class<?> clazz) {
        getFragmentCache().remove(clazz);
    }

    /**
     * Posts a BackPressRunnable for this activity, to run 2000 ms later through ThreadHelper.
     */
    public void armBackExit() {
        ThreadHelper.postDelayed(2000L, new BackPressRunnable(this));
    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry or none left, popping would empty the container, so the
        // activity finishes instead. In both branches, a listener, if one is set, must allow the
        // action first.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            if (backPressListener != null) {
                if (backPressListener.allowBackPress()) {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            if (backPressListener != null) {
                if (backPressListener.allowBackPress()) {
                    super.onBackPressed();
                }
            } else
                super.onBackPressed();
        }
    }

    public void popAllFragments() {
        // Pops until one entry remains. It calls the superclass directly, so the back-press
        // listener is not asked. The loop ends because each call removes an entry before the count
        // is read again.
        while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it; returning true makes
     * onStart close the screen when the session is not valid.
     */
    abstract boolean needsLogin();

    /**
     * Whether the screen may be closed by swiping it away; screens that must stay return false.
     */
    boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * The base version only writes the title to the debug log.
     */
    public void setActivityTitle(String title) {
        Logger.debug(title);
    }

    public void setLoadingVisible(boolean visible) {

    }

    /**
     * Clears the request cache on the calling thread, then runs ClearSessionRunnable on a worker
     * thread through ThreadHelper.
     */
    public void logoutCleanup() {
        RequestHub.getInstance(getApplicationContext()).getCache().clearAll();
        ThreadHelper.execute(new ClearSessionRunnable(this));
    }

    @Override
    public void handleMessage2(Message2 msg, Bundle data) {
        switch (msg.type) {
            case ACCOUNT_LOGOUT_SUCCESS:
                Logger.debug("Receive ACCOUNT_LOGOUT_SUCCESS Message.");
                // Cleanup only runs once SessionManager reports ready. Every open screen receives
                // this message, and each one other than StartActivity starts StartActivity with
                // NEW_TASK and CLEAR_TASK, which removes the old task, and then finishes.
                if (SessionManager.getInstance().isReady()) {
                    logoutCleanup();
                    if (!(this instanceof StartActivity)) {
                        Intent i = new Intent(getApplicationContext(),
                                StartActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }
}
