package com.zendarel.ta.biz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account.AboutFragment;
import com.zendarel.ta.biz.account.FindPasswordFragment;
import com.zendarel.ta.biz.widget.HomeMenuItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The screens other apps or the system start by intent: the outside and account hosts, the tree intro. */
public class EntryScreensTest extends FreshProcessTest {

    private static Intent host(Class<? extends Activity> activity, Class<?> screen, Bundle args) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), activity.getName())
                .putExtra("clazz", screen.getName()).putExtra("args", args);
    }

    @Test
    public void theOutsideHostShowsTheScreenItIsGivenAndBackGoesToTheMainScreen() throws Exception {
        signIn(account("13800009301", "pw9301", "amy"));
        Bundle args = new Bundle();
        args.putString("title", "About");
        AppDriver app = AppDriver.launch(host(OutsideActivity.class, AboutFragment.class, args));
        assertEquals(OutsideActivity.class, app.current().getClass());
        assertEquals("TA 1.0", ((TextView) app.find("app_version")).getText().toString());

        app.back();
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
    }

    @Test
    public void theAccountHostShowsTheScreenItIsGivenWhichDoesItsWork() throws Exception {
        account("13800009302", "pw9302", "bob");
        AppDriver app = AppDriver.launch(host(AccountActivity.class, FindPasswordFragment.class, new Bundle()));
        assertEquals(AccountActivity.class, app.current().getClass());
        app.type("et_mobile", "13800009302");
        app.type("et_password", "newpw9302");
        app.click("btn_next");
        assertNotNull(app.screen(), UserArea.lastCaptcha("13800009302")); // a reset code was sent
    }

    @Test
    public void theTreeIntroBringsInItsBranchesAndNextReportsOk() throws Exception {
        AppDriver app = AppDriver.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                TreeShowActivity.class.getName()));
        Activity intro = app.current();
        assertEquals(View.GONE, app.find("item_01").getVisibility());
        app.advance(1500);
        List<String> shown = new ArrayList<String>();
        for (int i = 1; i <= 11; i++) {
            View item = app.find(String.format("item_%02d", i));
            assertTrue(item instanceof HomeMenuItemView);
            if (item.getVisibility() == View.VISIBLE) {
                shown.add(texts(item));
            }
        }
        assertEquals(11, shown.size());
        assertEquals("家", shown.get(0));
        assertEquals("亲密群体", shown.get(10));

        app.click("btn_next");
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
