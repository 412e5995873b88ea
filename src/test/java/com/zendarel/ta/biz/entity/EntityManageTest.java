package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 48: manage my entities from the home screen's side list: drag to reorder, unpick, delete. */
public class EntityManageTest extends FreshProcessTest {

    /** Long-presses a row of the list and drags it onto another row's place, then lifts the finger. */
    private static void drag(AppDriver app, String listId, int fromRow, int toRow) {
        ListView list = (ListView) app.find(listId);
        View from = list.getChildAt(list.getHeaderViewsCount() + fromRow - list.getFirstVisiblePosition());
        View to = list.getChildAt(list.getHeaderViewsCount() + toRow - list.getFirstVisiblePosition());
        float x = from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f, toY = to.getTop() + to.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        app.advance(800); // held: a long press
        for (int i = 1; i <= 10; i++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            app.advance(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        app.settle();
    }

    private List<String> tree(long uid) {
        List<String> names = new ArrayList<String>();
        Content c = Content.of(server.store);
        c.tree(uid).entrySet().stream().sorted((a, b) -> Long.compare(a.getValue().seq, b.getValue().seq))
                .forEach(en -> names.add(c.entities.get(en.getKey()).name));
        return names;
    }

    @Test
    public void reorderUnpickAndDelete() throws Exception {
        JSONObject amy = account("13800004801", "pw4801", "amy");
        long uid = amy.getLong("uid");
        Content.Ent ann = EntitySteps.myEntity(server, uid, "Ann");
        Content.Ent ben = EntitySteps.myEntity(server, uid, "Ben");
        Content.Ent cat = EntitySteps.myEntity(server, uid, "Cat");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("ll_entity");
        app.click("img_manage_entity");
        assertEquals(app.screen(), "[Ann, Ben, Cat]", app.column("list_view", "tv_entity_name").toString());

        drag(app, "list_view", 2, 0); // Cat to the top
        assertEquals(app.screen(), "[Cat, Ann, Ben]", tree(uid).toString());

        app.clickInRow("list_view", 2, "ib_delete"); // Ben: off my home, still followed
        app.clickText(app.string("label_confirm"));
        app.clickText(app.string("unpick_entity_followed_confirm_right_btn_label"));
        assertEquals(app.screen(), "[Cat, Ann]", tree(uid).toString());
        assertTrue(ben.followers.contains(uid));

        app.clickInRow("list_view", 1, "ib_delete"); // Ann: deleted
        app.clickText(app.string("alert_msg_unpick_entity_confirm_del_check"));
        app.clickText(app.string("label_confirm"));
        app.clickText(app.string("label_confirm"));
        assertFalse(app.screen(), Content.of(server.store).entities.containsKey(ann.eid));
        assertEquals(app.screen(), "[Cat]", app.column("list_view", "tv_entity_name").toString());
    }
}
