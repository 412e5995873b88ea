// Stand-in for Umeng push's UmengBaseIntentService: the service PushAgent starts for each message
// (message JSON in the "body" extra); each intent is passed to onMessage on the worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    protected void onMessage(Context context, Intent intent) {
    }
}
