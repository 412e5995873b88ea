package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.segment.SlideImageTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 57: shake the phone on the shake screen to discover someone's entity and its posts. */
public class ShakeTest extends FreshProcessTest {

    private Sensor accelerometer;

    @Before
    public void aPhoneWithAnAccelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    /** A few quick jerks of the phone, as a hand shakes it (the detector times them by the wall clock). */
    private void shake(AppDriver app) throws InterruptedException {
        SensorManager sm = (SensorManager) app.current().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 10; i++) {
            float g = i % 2 == 0 ? 25f : -5f;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {g, g, 9.8f}).build());
            Thread.sleep(80);
        }
        app.settle();
        app.advance(2000); // the animations
    }

    @Test
    public void shakingShowsSomeonesEntityAndItsPosts() throws Exception {
        JSONObject amy = account("13800005701", "pw5701", "amy");
        JSONObject bob = account("13800005702", "pw5702", "bob").put("uavatar", server.store.keepImage("bob.png", 0x2e7d32));
        EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content c = Content.of(server.store);
        Content.Ent tommy = c.newEntity(bob.getLong("uid"), 10, 11, "Tommy", null);
        c.post(bob.getLong("uid"), tommy.eid, "Tommy sleeps");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_shake");
        shake(app);
        assertTrue(app.screen(), app.screen().contains("\"Tommy\"") && app.screen().contains("\"bob\""));
        assertTrue(app.screen(), app.screen().contains("Tommy sleeps"));
        Bitmap creator = ((BitmapDrawable) ((ImageView) app.find("img_uavatar")).getDrawable()).getBitmap();
        SlideImageTest.assertColour(0x2e7d32, creator.getPixel(creator.getWidth() / 2, creator.getHeight() / 2));

        app.click("img_entity_avatar"); // its page
        assertEquals(app.screen(), "Tommy", ((android.widget.TextView) app.find("tv_ename")).getText().toString());
    }
}
