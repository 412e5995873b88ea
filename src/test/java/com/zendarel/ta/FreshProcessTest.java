package com.zendarel.ta;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A job test whose app starts as a new process would ({@link FreshProcessApp}) and leaves none of
 * its singletons behind for the next test of the JVM.
 */
@Config(application = FreshProcessApp.class)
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

    @After
    public void dropProcessState() {
        FreshProcessApp.dropProcessState();
    }
}
