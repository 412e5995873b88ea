/*
 * Manages tab fragments keyed by tag. addTab registers a tab's class, arguments and container
 * once. switchTab hides the current tab's fragment and shows the next one, creating and adding it
 * the first time. The current tab is reapplied on every resume. On low memory, every fragment
 * except the current one is removed and forgotten, so it is rebuilt on its next switch.
 */
package com.zendarel.ta.biz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * 带Tab的Activity
 */
public class TabBaseActivity extends BaseActivity {

    /**
     * Per-tab record; fragment stays null until the tab is first shown, and becomes null again
     * after onLowMemory drops it.
     */
    class TabInfo {
        String tag;
        Class tabClass;
        Fragment fragment;
        Bundle arguments;
        int containerId;
    }

    /**
     * Entries are never removed from this map; only their fragment references are cleared.
     */
    private HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
    /**
     * The empty string means that no tab has been shown yet.
     */
    private String currentTabId = "";

    @Override
    boolean needsLogin() {
        return true;
    }

    public void addTab(String tag, Class fragmentClass, Bundle args, int containerId) {
        // A repeated tag is ignored, so the first registration's class, arguments and container
        // are the ones kept.
        if (tabs.get(tag) == null) {
            TabInfo item = new TabInfo();
            item.tag = tag;
            item.tabClass = fragmentClass;
            item.arguments = args;
            item.containerId = containerId;
            tabs.put(tag, item);
        }
    }

    public boolean switchTab(String tabId) {
        boolean switched = false;
        TabInfo lastTab = null;
        // currentTabId starts as the empty literal, so before any switch there is no last tab to
        // hide.
        if (currentTabId != "") {
            lastTab = tabs.get(currentTabId);
        }
        TabInfo nextTab = tabs.get(tabId);
        // An unknown tag, or the tag of the tab already shown, commits nothing and returns false.
        if (nextTab == null || (lastTab != null && lastTab.equals(nextTab))) {
            // unknown tab or already shown
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (lastTab != null && lastTab.fragment != null) {
                ft.hide(lastTab.fragment);
            }
            if (nextTab.fragment == null) {
                // The fragment is first looked up under a tag built from the class's hashCode,
                // which finds one the fragment manager still holds; only if none is found does the
                // fragment cache supply one.
                Fragment f = fm.findFragmentByTag(String.valueOf(nextTab.tabClass.hashCode()));
                if (f == null) {
                    // If the cache returns null, both branches below are skipped, yet the tab
                    // still becomes current and switchTab returns true.
                    f = (Fragment) getFragmentCache().getOrCreate(nextTab.tabClass, true);
                }
                nextTab.fragment = f;
                // A fragment already added is only shown; otherwise it receives the tab's
                // arguments and is added to the tab's container under the same hash tag, so a
                // later lookup finds it.
                if (nextTab.fragment != null && nextTab.fragment.isAdded()) {
                    ft.show(nextTab.fragment);
                } else if (nextTab.fragment != null) {
                    if (nextTab.arguments != null) {
                        // Setting the fragment class's loader lets any Parcelable values in the
                        // arguments be unmarshalled.
                        nextTab.arguments.setClassLoader(f.getClass().getClassLoader());
                        nextTab.fragment.setArguments(nextTab.arguments);
                    }
                    ft.add(nextTab.containerId, nextTab.fragment, String.valueOf(nextTab.tabClass.hashCode()));
                }
            } else {
                ft.show(nextTab.fragment);
            }
            currentTabId = tabId;
            // A plain commit throws IllegalStateException if switchTab runs after the activity has
            // saved its state.
            ft.commit();
            switched = true;
        }
        return switched;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current tag; switchTab returns early when that tab is already shown or the
        // tag is unknown.
        switchTab(currentTabId);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Set<String> keySet = tabs.keySet();
        for (String key : keySet) {
            // The current tab's fragment is kept; every other fragment is removed and its
            // reference cleared, so switchTab later re-finds or recreates it.
            if (!TextUtils.equals(key, currentTabId)) {
                TabInfo tab = tabs.get(key);
                if (tab.fragment != null) {
                    ft.remove(tab.fragment);
                    tab.fragment = null;
                }
            }
        }
        // onLowMemory can arrive after the state is saved, when a plain commit would throw, so
        // state loss is allowed here.
        ft.commitAllowingStateLoss();
    }
}
