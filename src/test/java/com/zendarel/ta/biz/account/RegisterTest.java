package com.zendarel.ta.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AppTest;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterTest extends AppTest {

    @Test
    public void registerByMobileWithCaptchaAndProfileOpensTheMainScreen() throws Exception {
        AppDriver app = AppDriver.launch();
        app.advance(2500); // first launch: the guide
        app.back();
        app.type("et_mobile", "13700110001"); // a new user's login screen is in register mode
        app.type("et_password", "secret1");
        app.click("btn_confirm");
        assertNotNull(app.screen(), UserArea.lastCaptcha("13700110001")); // the captcha step
        assertFalse(app.find("tv_retry").isEnabled()); // resend waits for the countdown
        app.advance(61000);
        assertTrue(app.screen(), app.find("tv_retry").isEnabled());
        app.click("tv_retry");
        app.type("et_captcha", UserArea.lastCaptcha("13700110001"));
        app.click("btn_next");

        // profile: an avatar from the gallery, cropped (a second pick, cancelled, keeps it); a
        // nickname; consent
        app.answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(photo())));
        app.click("img_uavatar");
        app.clickText("从相册中取");
        app.click("btn_save"); // the crop screen
        app.click("img_uavatar");
        app.clickText("从相册中取");
        app.answerOutside(Activity.RESULT_CANCELED, null); // the gallery, left with back
        app.type("et_nickname", "acct newbie");
        app.click("btn_next"); // the consent box is ticked already

        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        JSONObject user = user("13700110001");
        assertNotNull(user);
        assertEquals("acct newbie", user.getString("uname"));
        assertEquals("secret1", user.getString("password"));
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(server.store.file(user.getString("uavatar").replaceAll(".*/", ""))));
        int middle = img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
        assertEquals(Integer.toHexString(middle), 0, middle & 0xf0f0f0); // the black photo, not the server's grey default
        cardsAndSharedCardName(app, "acct newbie", user.getString("uavatar"));
        app.back(); // the home screen
        app.click("drawer_account");
        app.click("btn_logout");
        assertEquals(app.screen(), app.string("label_mobile_login"), ((Button) app.find("btn_confirm")).getText().toString());
    }

    @Test
    public void registerRefusesBadInputATakenMobileAWrongCaptchaAndATakenNickname() throws Exception {
        account("13700110002", "secret2", "acct taken");
        AppDriver app = AppDriver.launch();
        app.advance(2500);
        app.back();
        app.type("et_mobile", "137001");
        app.click("btn_confirm");
        shows(app, app.app.getString(R.string.input_mobile_valid_fail));
        app.type("et_mobile", "13700110003");
        app.click("btn_confirm");
        shows(app, app.app.getString(R.string.input_pwd_valid_empty_fail));
        app.type("et_password", "12345");
        app.click("btn_confirm");
        shows(app, app.app.getString(R.string.input_pwd_valid_len_fail));
        app.type("et_mobile", "13700110002");
        app.type("et_password", "secret3");
        app.click("btn_confirm");
        shows(app, "50010115"); // the mobile has an account

        app.type("et_mobile", "13700110003");
        app.click("btn_confirm");
        app.click("btn_next");
        shows(app, app.app.getString(R.string.input_captcha_valid_empty_fail));
        String captcha = UserArea.lastCaptcha("13700110003");
        app.type("et_captcha", captcha.equals("000000") ? "111111" : "000000");
        app.click("btn_next");
        shows(app, "50020108"); // captcha invalid
        app.type("et_captcha", captcha);
        app.click("btn_next");

        app.click("cb_policy"); // no consent
        app.click("btn_next");
        shows(app, app.app.getString(R.string.policy_warning));
        app.click("cb_policy");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.input_nickname_valid_empty_fail)));
        app.type("et_nickname", "acct taken");
        app.click("btn_next");
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.resp_error_user_prepare_nickname_exist_no_err_code)));
        assertNull(user("13700110003")); // no account was made
    }

    /** The screen shows this message; then it goes, as it does by itself. */
    private static void shows(AppDriver app, String message) {
        assertTrue(app.screen(), app.screen().contains(message));
        app.advance(1500);
    }

    /** The server's account with this mobile, or null. */
    private JSONObject user(String mobile) {
        for (JSONObject u : server.store.users.values()) {
            if (mobile.equals(u.optString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** A photo in the gallery. */
    private static File photo() throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }
}
