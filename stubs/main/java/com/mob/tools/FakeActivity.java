// Stand-in for MobTools' FakeActivity: a page object shown inside a MobUIShell activity, which
// passes it its lifecycle, key and configuration events. finish() is vetoed while onFinish() returns true.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

public class FakeActivity {

    protected Activity activity;

    public void show(Context context, Intent intent) {
        Intent shell = intent == null ? new Intent() : new Intent(intent);
        shell.setClass(context, MobUIShell.class);
        shell.putExtra(MobUIShell.EXTRA_PAGE, MobUIShell.register(this));
        if (!(context instanceof Activity)) {
            shell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(shell);
    }

    public Context getContext() {
        return activity;
    }

    public void onCreate() {
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Called when the page is about to close; true keeps it open. */
    public boolean onFinish() {
        return false;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }
}
