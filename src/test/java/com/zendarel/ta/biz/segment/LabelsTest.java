package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 68: an entity's labels made and removed while choosing the labels of a new post. */
public class LabelsTest extends FreshProcessTest {

    @Test
    public void makeALabelDropAMistypedOneAndPublishWithTheChosenLabels() throws Exception {
        JSONObject amy = account("13800006801", "pw6801", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        Content.Label walks;
        synchronized (c) {
            walks = SegmentSteps.label(c, rex, uid, "walks");
            SegmentSteps.label(c, rex, uid, "vet");
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.type("et_content", "sand everywhere");
        app.click("btn_tag");
        app.tapText("walks"); // an existing label
        typeLabel(app, "beach"); // a new one
        typeLabel(app, "baech");
        app.tapText("baech"); // mistyped: select it,
        app.tapText("baech"); // and tap again to remove it
        assertEquals(Arrays.asList("beach", "vet", "walks"), labelsOf(c, rex));
        app.click("btn_right"); // save
        app.click("header_nav", "btn_right"); // publish

        Content.Seg s = SegmentSteps.segments(server, rex.eid).get(0);
        List<String> names = new ArrayList<String>();
        synchronized (c) {
            for (long id : s.labelIds) {
                names.add(c.labels.get(id).label);
            }
        }
        assertEquals(Arrays.asList("walks", "beach"), names);
    }

    /** Types a label into the input tag of the chosen labels and presses Done. */
    private static void typeLabel(AppDriver app, String label) {
        ViewGroup group = (ViewGroup) app.find("edit_tag_group");
        TextView input = (TextView) group.getChildAt(group.getChildCount() - 1);
        input.setText(label);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
    }

    private static List<String> labelsOf(Content c, Content.Ent e) {
        List<String> out = new ArrayList<String>();
        synchronized (c) {
            for (Content.Label l : c.labels.values()) {
                if (l.eid == e.eid) {
                    out.add(l.label);
                }
            }
        }
        java.util.Collections.sort(out);
        return out;
    }
}
