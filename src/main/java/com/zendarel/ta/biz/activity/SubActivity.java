/*
 * Hosts secondary screens. On create and on each new intent, a URI in the intent is turned into a
 * web address and opened in BrowserActivity; otherwise the intent's fragment is opened here. A
 * shared preference records whether a SubActivity is alive: it is set true at the end of onCreate
 * and false in onDestroy. The top bar is visible only while loading is shown, and back presses are
 * dropped once an exit is requested.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.prefs.PrefsHelper;

/**
 * 子页面页面
 */
public class SubActivity extends BaseActivity implements View.OnClickListener, BaseActivity.IntentHandler {

    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_layout);
        // Must follow setContentView because the override looks up top_nav; passing false hides
        // the top bar from the start.
        setLoadingVisible(false);
        findViewById(R.id.btn_left).setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_right);

        handleIntent(getIntent());

        // The flag is written after the intent is handled, so it is set even when the intent only
        // launched the browser.
        setUnderSubActivity(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setUnderSubActivity(false);
    }

    @Override
    boolean needsLogin() {
        return false;
    }

    public static void setUnderSubActivity(boolean under) {
        // Uses the application instance as context, so the flag can be set from this static method
        // without an activity.
        PrefsHelper.putBoolean(MyApplication.getInstance(), under, "pref_key_under_sub_activity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // setIntent comes first, so later getIntent calls see the newest intent; this matters when
        // the call comes from onNewIntent.
        setIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            // Only the first path segment is kept: a path of /abc/def gives the fixed site prefix
            // plus abc, and an empty path gives the prefix alone.
            String url = "http://www.site.example/"
                    + (data.getPathSegments().isEmpty() ? "" : data.getPathSegments().get(0));
            Intent realIntent = new Intent(this, BrowserActivity.class);
            realIntent.putExtra("browser_url", url);
            // This activity stays open underneath the browser, and in the URI case
            // openFragmentFromIntent is not called.
            startActivity(realIntent);
        } else {
            openFragmentFromIntent(intent);
        }
    }

    @Override
    public void setActivityTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
        if (visible) {
            findViewById(R.id.top_nav).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_nav).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left button leads to back handling; every other id falls through to a no-op.
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // exitRequested comes from BaseActivity; once it is set, back presses are swallowed here.
        if (!exitRequested) {
            super.onBackPressed();
        }
    }

}
