package com.zendarel.ta;

import org.robolectric.RuntimeEnvironment;

/** A job test that can end the app's process and start it again ({@link #restart()}). */
public abstract class FreshProcessTest extends AppTest {

    /**
     * Ends the app's process and starts it again on the same device (files, preferences and
     * database kept), then opens the launcher.
     */
    protected AppDriver restart() {
        FreshProcessApp.dropProcessState();
        RuntimeEnvironment.getApplication().onCreate();
        return AppDriver.launch();
    }
}
