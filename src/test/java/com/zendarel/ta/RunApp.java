package com.zendarel.ta;

import android.content.Intent;
import android.net.Uri;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test: Surefire's default includes skip it). It starts the API server
 * stand-in, starts the app from its launcher activity and runs the given steps, printing the screen:
 *
 *   mvn -q test -Dtest=RunApp -Dapp.steps="wait:2500;back;click:btn_switch;type:et_mobile=13800000000;click:btn_confirm"
 *
 * Steps, separated by ';': click:ID, item:LISTID:ROW, type:ID=TEXT, back, wait:MILLIS (advances the
 * app's clock), screen (prints the screen now). Options: -Dapp.activity=CLASS (start that activity
 * instead), -Dapp.data=URI (open a link). Stand-ins read their settings as -D properties too (see
 * README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start();
        System.out.println("API server stand-in: " + server.host);
        AppDriver app;
        String activity = System.getProperty("app.activity", "");
        String data = System.getProperty("app.data", "");
        if (activity.isEmpty() && data.isEmpty()) {
            app = AppDriver.launch();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.zendarel.ta", activity.isEmpty() ? "com.zendarel.ta.biz.activity.StartActivity" : activity);
            if (!data.isEmpty()) {
                intent.setData(Uri.parse(data));
            }
            app = AppDriver.launch(intent);
        }
        for (String step : System.getProperty("app.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.equals("back")) {
                app.back();
            } else if (step.equals("screen")) {
                System.out.print(app.screen());
            } else if (step.startsWith("click:")) {
                System.out.println(app.click(step.substring(6)) ? "  tapped" : "  NOT FOUND OR NOT CLICKABLE");
            } else if (step.startsWith("item:")) {
                String[] p = step.split(":");
                System.out.println(app.clickItem(p[1], Integer.parseInt(p[2])) ? "  tapped" : "  NOT FOUND");
            } else if (step.startsWith("type:")) {
                int eq = step.indexOf('=');
                app.type(step.substring(5, eq), step.substring(eq + 1));
            } else if (step.startsWith("wait:")) {
                app.advance(Long.parseLong(step.substring(5)));
            } else {
                System.out.println("  unknown step");
            }
        }
        System.out.print(app.screen());
    }
}
