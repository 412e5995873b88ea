package com.zendarel.ta.biz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.MediaStoreStandIn;
import com.zendarel.ta.biz.widget.MyViewPager;
import com.zendarel.ta.biz.segment.SlideImageTest;
import com.zendarel.ta.biz.widget.PhotoView.PhotoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/** Job 89: a post's photos full screen: zoom, swipe, long-press save. */
public class PhotoViewerTest extends FreshProcessTest {

    private static final int[] COLOURS = {0xcc2222, 0x22aa22, 0x2244cc};

    @Test
    public void tapAPhotoZoomSwipeToTheNextAndSaveItToTheGallery() throws Exception {
        JSONObject amy = account("13800008901", "pw8901", "amy");
        long uid = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            Content.Ent rex = c.newEntity(uid, 1, 1, "Rex", null);
            c.pick(uid, rex.eid, 2, true);
            Content.Seg s = c.post(uid, rex.eid, "three photos");
            for (int colour : COLOURS) {
                s.images.add(server.store.keepFile("p.jpg", SlideImageTest.jpeg(colour)));
            }
        }
        MediaStoreStandIn gallery = MediaStoreStandIn.install();
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_entity_avatar");
        app.click("tv_comment");
        TableLayout grid = (TableLayout) app.find("tl_images");
        assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick()); // the second photo
        app.settle();

        assertEquals(app.screen(), NormalPhotoBrowserActivity.class, app.current().getClass());
        MyViewPager pager = (MyViewPager) app.find("pager");
        assertEquals(1, pager.getCurrentItem());
        PhotoView photo = shown(pager);
        float fitted = scale(photo);
        assertTrue("fitted " + fitted, fitted > 0);
        app.doubleTap(photo);
        assertEquals(1.75f, scale(photo) / fitted, 0.01f);
        app.doubleTap(photo);
        app.doubleTap(photo); // back to the whole photo
        assertEquals(fitted, scale(photo), 0.01f);

        app.swipe(pager, true);
        assertEquals(2, pager.getCurrentItem());
        app.longPress(shown(pager));
        app.clickText("保存");
        assertEquals("图片保存成功", app.toast());
        List<String> saved = gallery.album("Pictures");
        assertEquals(1, saved.size());
        BufferedImage img = ImageIO.read(new File(saved.get(0)));
        SlideImageTest.assertColour(COLOURS[2], img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
    }

    /** How large the photo is drawn: its scale on the screen. */
    private static float scale(PhotoView photo) {
        float[] m = new float[9];
        photo.getImageMatrix().getValues(m);
        return m[android.graphics.Matrix.MSCALE_X];
    }

    /** The photo view of the page the pager shows. */
    private static PhotoView shown(MyViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return (PhotoView) page.findViewById(com.zendarel.ta.R.id.photo_view);
            }
        }
        throw new AssertionError("no page shown");
    }
}
