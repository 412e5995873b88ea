package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.MediaStoreStandIn;
import com.zendarel.ta.biz.widget.MyViewPager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/** Job 90: a found post's photos as full-screen slides; a long press saves one, a tap closes them. */
public class SlideImageTest extends FreshProcessTest {

    private static final int[] COLOURS = {0xdd3311, 0x1188dd};

    @Test
    public void aSearchResultsPhotosSlideFullScreenSaveOneAndClose() throws Exception {
        JSONObject amy = account("13800009001", "pw9001", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        synchronized (c) {
            Content.Ent rex = c.newEntity(uid, 1, 1, "Rex", null);
            c.pick(uid, rex.eid, 2, true);
            Content.Seg s = c.post(uid, rex.eid, "slidewalk by the river");
            for (int colour : COLOURS) {
                s.images.add(server.store.keepFile("p.jpg", jpeg(colour)));
            }
        }
        MediaStoreStandIn gallery = MediaStoreStandIn.install();
        AppDriver app = loggedIn(amy);
        app.click("img_search");
        app.type("filter_edit", "slidewalk");
        AdapterView<?> thumbs = (AdapterView<?>) app.find("hlv_image");
        assertEquals(app.screen(), 2, thumbs.getAdapter().getCount());
        View second = thumbs.getChildAt(1);
        thumbs.performItemClick(second, 1, thumbs.getItemIdAtPosition(1));
        app.settle();

        assertEquals(app.screen(), SlideImageFragment.class, shownFragment(app));
        MyViewPager pager = (MyViewPager) app.find("pager");
        assertEquals(1, pager.getCurrentItem());
        app.longPress(pager);
        app.clickText("保存");
        assertEquals("图片保存成功", app.toast());
        List<String> saved = gallery.album("Pictures");
        assertEquals(1, saved.size());
        BufferedImage img = ImageIO.read(new File(saved.get(0)));
        assertColour(COLOURS[1], img.getRGB(img.getWidth() / 2, img.getHeight() / 2));

        AppDriver.tap(pager); // a tap closes the slides
        app.advance(1000);
        assertTrue(app.screen(), app.screen().contains("slidewalk by the river"));
    }

    private static Class<?> shownFragment(AppDriver app) {
        return ((android.support.v4.app.FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(com.zendarel.ta.R.id.container).getClass();
    }

    public static byte[] jpeg(int colour) throws Exception {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The colour is this one, give or take what JPEG compression changes. */
    public static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 12);
        }
    }
}
