package com.zendarel.ta.biz.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.LockActivity;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.activity.StartActivity;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.LockPrefs;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 11: the lock screen after more than 30 s in the background. MyApplication times the
 * background with System.currentTimeMillis(); instrumenting that class makes it read the app clock
 * that AppDriver moves, so the test need not wait 30 real seconds.
 */
@Config(instrumentedPackages = "com.zendarel.ta.MyApplication")
public class UnlockTest extends FreshProcessTest {

    @Test
    public void unlockAfterMoreThan30SecondsAway() throws Exception {
        AppDriver app = loggedIn(account("13800000027", "secret1", "amy"));
        app.click("tv_i_know");
        LockPrefs.setLockKey(app.app, "0125"); // a lock made earlier on this device
        app.leave(10000);
        assertEquals(MainActivity.class, app.current().getClass());
        app.leave(31000);
        assertEquals(LockActivity.class, app.current().getClass());
        app.back(); // Back does not get past the lock
        assertEquals(LockActivity.class, app.current().getClass());
        LockTest.draw(app, 0, 1, 2, 5);
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void fiveWrongTriesClearTheLockAndLogOut() throws Exception {
        AppDriver app = loggedIn(account("13800000028", "secret1", "amy"));
        app.click("tv_i_know");
        LockPrefs.setLockKey(app.app, "0125");
        app.leave(31000);
        for (int i = 0; i < 5; i++) {
            LockTest.draw(app, 8, 7, 6, 3);
            app.advance(1000);
        }
        assertEquals("超过最大次数，手势解锁已关闭，请重新登录", app.toast());
        assertEquals("", LockPrefs.getLockKey(app.app));
        assertFalse(SessionManager.getInstance().isSessionValid());
        assertEquals(StartActivity.class, app.current().getClass());
    }
}
