package com.zendarel.ta.biz.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.activity.NormalPhotoBrowserActivity;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.segment.SlideImageTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 23: the user edits their own profile from the drawer. */
public class ProfileTest extends FreshProcessTest {

    private static final int GREEN = 0x22aa22;

    /** What a gallery app hands back: a real JPEG file, all green. */
    private static Intent photo(AppDriver app, String name) throws Exception {
        File f = new File(app.app.getCacheDir(), name);
        Files.write(f.toPath(), SlideImageTest.jpeg(GREEN));
        return new Intent().setData(Uri.fromFile(f));
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private AppDriver openProfile(JSONObject user) throws Exception {
        AppDriver app = loggedIn(user);
        app.click("tv_i_know"); // the home screen's first-run guide
        app.click("drawer_profile");
        return app;
    }

    @Test
    public void editAvatarBackgroundNicknameMoodGenderAndBirthYear() throws Exception {
        JSONObject user = account("13800000021", "secret1", "amy");
        AppDriver app = openProfile(user);

        app.answer(Intent.ACTION_PICK, photo(app, "me.jpg")); // avatar: gallery, crop, upload
        app.click("rl_avatar");
        app.clickText("从相册中取");
        app.click("btn_save");
        assertTrue(app.screen(), user.optString("uavatar").startsWith("http"));
        app.answer(Intent.ACTION_PICK, photo(app, "bg.jpg")); // background: gallery, upload
        app.click("rl_bg");
        app.clickText("从相册中取");
        assertTrue(app.screen(), user.optString("bg").startsWith("http"));

        app.click("rl_nickname");
        app.type("et_field", "amelia");
        app.click("btn_save");
        app.click("rl_mood");
        app.type("et_field", "sunny");
        app.click("btn_save");
        app.click("rl_year");
        app.clickText("80后");
        assertEquals(1980, user.getInt("age"));
        app.click("rl_year");
        app.click("rl_custom_option");
        app.type("et_custom_birth_age", "1200");
        app.click("btn_save");
        app.back();
        app.click("rl_gender");
        app.clickText("女"); // saves, and the option screen closes the whole profile activity

        assertEquals(MainActivity.class, app.current().getClass());
        app.click("drawer_profile"); // reload
        assertEquals(app.screen(), "amelia", text(app, "tv_uname"));
        assertEquals("sunny", text(app, "tv_img_mood"));
        assertEquals("女", text(app, "tv_img_gender"));
        assertEquals("1200年", text(app, "tv_img_year"));
        assertNotNull(server.store.file(user.getString("uavatar").replaceAll(".*/", "")));
        app.click("img_uavatar"); // full screen
        assertEquals(user.getString("uavatar"), shownPhoto(app));
        app.back();
        app.click("img_background");
        assertEquals(user.getString("bg"), shownPhoto(app));
    }

    @Test
    public void aFreshUsersBackgroundAndAvatarOpenFullScreenAndShowEachUpload() throws Exception {
        JSONObject user = account("13800000023", "secret1", "amy");
        AppDriver app = openProfile(user);
        app.click("img_background");
        assertEquals(user.getString("bg"), shownPhoto(app));
        app.back();
        app.answer(Intent.ACTION_PICK, photo(app, "bg.jpg"));
        app.click("rl_bg");
        app.clickText("从相册中取");
        app.click("img_background");
        SlideImageTest.assertColour(GREEN, shownColour(app));
        app.back();

        app.click("img_uavatar");
        assertEquals(user.getString("uavatar"), shownPhoto(app));
        app.back();
        app.answer(Intent.ACTION_PICK, photo(app, "me.jpg"));
        app.click("rl_avatar");
        app.clickText("从相册中取");
        app.click("btn_save");
        app.click("img_uavatar");
        SlideImageTest.assertColour(GREEN, shownColour(app));
    }

    @Test
    public void anEmptyNicknameOrAnImpossibleYearIsRefused() throws Exception {
        JSONObject user = account("13800000022", "secret1", "amy");
        AppDriver app = openProfile(user);
        app.click("rl_nickname");
        app.type("et_field", "  ");
        app.click("btn_save");
        assertEquals("名字不能为空", app.toast());
        assertEquals("amy", user.getString("uname"));
        assertEquals("修改昵称", text(app, "tv_title")); // still editing

        app.back();
        app.click("rl_year");
        app.click("rl_custom_option");
        app.type("et_custom_birth_age", "3000");
        app.click("btn_save");
        assertEquals("请输入有效的年份", app.toast());
        assertEquals(0, user.getInt("age"));
    }

    /** The photo the full-screen viewer shows. */
    @SuppressWarnings("unchecked")
    private static String shownPhoto(AppDriver app) {
        assertEquals(NormalPhotoBrowserActivity.class, app.current().getClass());
        List<ViewSnapshot> photos = (List<ViewSnapshot>) app.current().getIntent().getSerializableExtra("slide_images");
        return photos.get(0).label;
    }

    /** The colour in the middle of the photo the full-screen viewer draws. */
    private static int shownColour(AppDriver app) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.find("photo_view")).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }
}
