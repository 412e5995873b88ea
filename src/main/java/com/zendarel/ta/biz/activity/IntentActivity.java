/*
 * Handles incoming link intents: onCreate and onNewIntent both pass the intent to handleIntent.
 * handleIntent turns the link's first path segment into a browser URL, opens BrowserFragment with
 * it and finishes. An intent without data leaves this activity open with no content.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zendarel.ta.biz.segment.BrowserFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

public class IntentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // setIntent keeps getIntent in step with the latest intent that onNewIntent delivers.
        setIntent(intent);
        if (intent != null) {

            Uri data = intent.getData();
            if (data != null) {
                // open the first path segment of the incoming link in the browser
                String path = data.getPathSegments().isEmpty() ? "" : data.getPathSegments().get(0);
                // For example, a link with path /abc/def yields the fixed prefix plus abc. An
                // empty path yields the prefix alone.
                String wapurl = "http://www.brand-portal.example/" + path;

                Bundle bundle = new Bundle();
                bundle.putString("browser_url", wapurl);
                ActivityLauncher.open(this, BrowserFragment.class.getName(), bundle);
                finish();
            }
        }
    }

    @Override
    boolean needsLogin() {
        return false;
    }
}
