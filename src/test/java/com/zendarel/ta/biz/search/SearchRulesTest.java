package com.zendarel.ta.biz.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zendarel.ta.AppDriver;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** The rules of the search screens. */
public class SearchRulesTest extends SearchBase {

    @Test
    public void aBlankKeywordClearsTheResults() throws Exception {
        JSONObject amy = account("13800000411", "pw0411", "amy");
        entity(amy, "Maple", 3, 6);
        AppDriver app = loggedIn(amy);
        app.click("img_search");
        app.type("filter_edit", "maple");
        assertTrue(app.find("list_view").isShown());
        app.type("filter_edit", "");
        assertFalse(app.find("list_view").isShown());
        assertTrue(app.find("ll_empty_view").isShown());
    }

    @Test
    public void aPlaceNotFoundIsOfferedToBeCreatedWithTheSearchedName() throws Exception {
        JSONObject amy = account("13800000412", "pw0412", "amy");
        entity(amy, "My walks", 2, 2);
        AppDriver app = loggedIn(amy);
        composeHidden(app);
        app.click("btn_relate_ta");
        app.click("filter_edit");
        app.type("filter_edit", "Quince hill");
        assertEquals(Arrays.asList("没有找到这个地点，创建一个"), app.rows("list_view").subList(1, 2));
        app.clickText("没有找到这个地点，创建一个");
        assertEquals("Quince hill", ((TextView) app.find("et_ename")).getText().toString());
    }
}
