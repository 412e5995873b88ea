// Stand-in for MobTools' MobUIShell: the translucent activity that hosts a FakeActivity page.
// It must be declared in the app manifest.
package com.mob.tools;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

public class MobUIShell extends Activity {

    static final String EXTRA_PAGE = "mob_page";

    private static final HashMap<String, FakeActivity> pages = new HashMap<String, FakeActivity>();
    private static int nextKey;

    private FakeActivity page;

    static synchronized String register(FakeActivity page) {
        String key = String.valueOf(++nextKey);
        pages.put(key, page);
        return key;
    }

    private static synchronized FakeActivity take(String key) {
        return pages.remove(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        page = take(getIntent().getStringExtra(EXTRA_PAGE));
        if (page == null) {
            super.finish();
            return;
        }
        page.activity = this;
        page.onCreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (page != null && page.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void finish() {
        if (page != null && page.onFinish()) {
            return;
        }
        super.finish();
    }
}
