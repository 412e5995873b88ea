package com.zendarel.ta.common.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import apiserver.Content;

import com.uraroji.garage.android.lame.SimpleLame;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AudioStandIn;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.lib.util.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Job 92, playing: a post's voice note is downloaded when first played and counts down while it
 * plays (recording one is driven by the publish test).
 */
public class AudioPlayTest extends FreshProcessTest {

    @Test
    public void aVoiceNoteIsDownloadedPlayedWithItsCountdownAndPlayedAgainFromTheDevice() throws Exception {
        JSONObject amy = account("13800009201", "pw9201", "amy");
        long uid = amy.getLong("uid");
        byte[] mp3 = mp3(3);
        String url;
        Content c = Content.of(server.store);
        synchronized (c) {
            Content.Ent rex = c.newEntity(uid, 1, 1, "Rex", null);
            c.pick(uid, rex.eid, 2, true);
            Content.Seg s = c.post(uid, rex.eid, "he barks");
            s.audio = url = server.store.keepFile("bark.mp3", mp3);
            s.audioLen = 3;
        }
        AudioStandIn.install();
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_entity_avatar");
        app.click("tv_comment");
        assertEquals("00:03", left(app));

        app.click("mv_audio", "img_play_state");
        assertEquals("00:02", nextShown(app)); // a second on
        File kept = new File(FileUtils2.getAudioCachePath(app.app, url.substring(url.lastIndexOf('/'))));
        assertArrayEquals(mp3, Files.readAllBytes(kept.toPath())); // downloaded to the device
        assertEquals("00:01", nextShown(app));
        String end = nextShown(app);
        assertEquals("00:03", end.equals("00:00") ? nextShown(app) : end); // it has ended: the whole length again

        app.click("mv_audio", "img_play_state"); // again, from the file on the device
        assertEquals("00:02", nextShown(app));
        app.click("mv_audio", "img_play_state"); // stop
        assertEquals("00:03", left(app));
    }

    /** Waits (up to 5 s, as a person listening) for the time shown to change, and returns it. */
    private static String nextShown(AppDriver app) {
        String before = left(app);
        for (int i = 0; i < 50 && before.equals(left(app)); i++) {
            app.passTime(100);
        }
        return left(app);
    }

    private static String left(AppDriver app) {
        return ((TextView) app.find("mv_audio", "tv_left_time")).getText().toString();
    }

    /** A voice note of this many seconds as the app records them: 8 kHz mono MP3 at 32 kbit/s. */
    private static byte[] mp3(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SimpleLame.init(8000, 1, 8000, 32);
        short[] pcm = new short[8000];
        byte[] buf = new byte[(int) (7200 + pcm.length * 1.25)];
        for (int s = 0; s < seconds; s++) {
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            }
            out.write(buf, 0, SimpleLame.encode(pcm, pcm, pcm.length, buf));
        }
        out.write(buf, 0, SimpleLame.flush(buf));
        SimpleLame.close();
        return out.toByteArray();
    }
}
