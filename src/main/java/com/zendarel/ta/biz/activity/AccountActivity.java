/*
 * Hosts one fragment container whose content the launching intent picks. onCreate and onNewIntent
 * both pass their intent to handleIntent, which loads the class named in the "clazz" extra and
 * pushes it with the "args" bundle. A static field holds the instance from onCreate until
 * onDestroy.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.common.app.ActivityCollector;
import com.zendarel.ta.lib.log.Logger;

public class AccountActivity extends BaseActivity implements BaseActivity.IntentHandler {
    private static AccountActivity instance;
    public boolean backBlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_account_layout);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        ActivityCollector.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Stored so that later getIntent calls return this newest intent.
        setIntent(intent);
        try {
            Class clz = Class.forName(intent.getStringExtra("clazz"));
            Bundle args = intent.getBundleExtra("args");
            // The last pushFragment flag is false only while the container is still empty.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                Logger.info("replace fragment %s", clz);
                pushFragment(clz, args, R.id.container, false, false);
            } else {
                Logger.info("push fragment %s", clz);
                pushFragment(clz, args, R.id.container, false, true);
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name is only logged, and the container stays as it was.
            Logger.error(e);
        }
    }

    @Override
    boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    boolean needsLogin() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While backBlocked is true, the back key is ignored.
        if (!backBlocked)
            super.onBackPressed();
    }
}
