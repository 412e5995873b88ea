package com.zendarel.ta.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.widget.CropImageView.CropImageActivity2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Job 91: a photo taken with the camera and cropped becomes the avatar (the gallery path is driven
 * by the register, profile, group and entity tests).
 */
public class PhotoPickerTest extends FreshProcessTest {

    @Test
    public void aPhotoFromTheCameraIsCroppedSquareAndBecomesTheAvatar() throws Exception {
        JSONObject amy = account("13800009101", "pw9101", "amy");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("drawer_profile");
        app.click("rl_avatar");
        app.clickText("直接拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.outsideIntent().getAction());
        Uri out = app.outsideIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage shot = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB); // the camera writes its photo
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                shot.setRGB(x, y, 0x33aa55);
            }
        }
        ImageIO.write(shot, "jpg", new File(out.getPath()));
        app.answerOutside(Activity.RESULT_OK, null);

        assertEquals(app.screen(), CropImageActivity2.class, app.current().getClass());
        app.click("btn_save");
        String avatar = amy.optString("uavatar");
        assertTrue(app.screen(), avatar.startsWith("http"));
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(server.store.file(avatar.replaceAll(".*/", ""))));
        assertEquals(img.getWidth(), img.getHeight()); // the square the crop frame shows
        assertColour(0x33aa55, img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
    }

    /** The colour is this one, give or take what JPEG compression changes. */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 12);
        }
    }
}
