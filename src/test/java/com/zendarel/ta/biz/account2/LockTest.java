package com.zendarel.ta.biz.account2;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.LockActivity;
import com.zendarel.ta.lib.util.LockPrefs;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Job 25: create, change and clear the gesture lock from the privacy settings (LockManageFragment,
 * LockActivity modes 1 and 2; nothing opens mode 3, the clear is LockManageFragment's own dialog).
 */
public class LockTest extends FreshProcessTest {

    /**
     * Draws through the dots (0..8, row by row) of the lock screen's pattern view with a finger:
     * down on the first dot, moves over the others, up on the last.
     */
    static void draw(AppDriver app, int... dots) {
        View v = app.find("lock_pattern");
        float cell = Math.min(v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(),
                v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (v.getWidth() - cell * 3) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (v.getHeight() - cell * 3) / 2 + cell * (dots[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, x, y, 0));
            if (i == dots.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        app.settle();
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private AppDriver openLockManage(JSONObject user) throws Exception {
        AppDriver app = loggedIn(user);
        app.click("tv_i_know"); // the home screen's first-run guide
        app.click("drawer_private_setting");
        app.click("rl_lock_gesture");
        return app;
    }

    @Test
    public void createChangeAndClearTheLock() throws Exception {
        AppDriver app = openLockManage(account("13800000025", "secret1", "amy"));
        assertEquals("创建手势密码", text(app, "tv_create_or_modify"));

        app.click("rl_create_or_modify"); // mode 1: draw twice
        assertEquals(LockActivity.class, app.current().getClass());
        draw(app, 0, 1, 2, 5);
        draw(app, 0, 1, 2, 5);
        assertEquals("解锁密码创建成功", app.toast());
        assertEquals("修改手势密码", text(app, "tv_create_or_modify"));
        assertEquals("0125", LockPrefs.getLockKey(app.app));

        app.click("rl_create_or_modify"); // mode 2: the old one, then the new one twice
        draw(app, 0, 1, 2, 5);
        draw(app, 6, 7, 8, 5);
        draw(app, 6, 7, 8, 5);
        assertEquals("密码修改成功", app.toast());
        assertEquals("6785", LockPrefs.getLockKey(app.app));

        app.click("rl_clean");
        app.clickText("清除");
        assertEquals("创建手势密码", text(app, "tv_create_or_modify"));
        assertEquals("", LockPrefs.getLockKey(app.app));
    }

    @Test
    public void tooShortOrMismatchedPatternsAreRefused() throws Exception {
        AppDriver app = openLockManage(account("13800000026", "secret1", "amy"));
        app.click("rl_create_or_modify");
        draw(app, 0, 1, 2); // 3 dots
        assertEquals("至少连接4个点", app.toast());
        draw(app, 0, 3, 6, 7);
        draw(app, 0, 3, 6, 8); // not the first drawing
        assertEquals("与上一次绘制不一致，请重新绘制", text(app, "tv_tips"));
        assertEquals("", LockPrefs.getLockKey(app.app));
        draw(app, 0, 3, 6, 7);
        assertEquals("0367", LockPrefs.getLockKey(app.app));
    }
}
