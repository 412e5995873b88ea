package com.zendarel.ta.common.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.MobclickAgent;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class CrashReportTest extends FreshProcessTest {

    @Test
    public void crashIsSavedAndTheNextStartReportsAndDeletesIt() throws Exception {
        AppDriver app = loggedIn(account("13800001901", "secret1", "amy"));
        MobclickAgent.errors.clear();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        worker.start();
        worker.join();

        File[] saved = new File(app.app.getFilesDir(), "crash").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".stacktrace"));
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("boom in a worker"));

        app = restart(); // the next start of the app
        Thread.sleep(2000);
        assertEquals(1, MobclickAgent.errors.size());
        assertTrue(MobclickAgent.errors.get(0).contains("boom in a worker"));
        assertEquals(0, new File(app.app.getFilesDir(), "crash").listFiles().length);
    }
}
