package com.zendarel.ta;

import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-ins for the device's microphone and media player, which Robolectric doesn't have: the
 * microphone hands a 440 Hz tone in real time (a read of n samples takes n / sample rate seconds,
 * so a recording lasts as long as the person waits), and the media player knows the length of an
 * MP3 file from its frames (what MediaPlayer.prepare/getDuration report on a device).
 */
public final class AudioStandIn {

    private AudioStandIn() {
    }

    public static void install() {
        ShadowAudioRecord.setSourceProvider(AudioStandIn::microphone);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            File f = path == null ? null : new File(path.startsWith("file://") ? path.substring(7) : path);
            return new ShadowMediaPlayer.MediaInfo(f != null && f.isFile() ? mp3Millis(f) : 0, 0);
        });
    }

    private static ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
        final int rate = record.getSampleRate() > 0 ? record.getSampleRate() : 8000;
        return new ShadowAudioRecord.AudioRecordSource() {
            long t;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, t++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / rate));
                }
                try {
                    Thread.sleep(Math.max(1, sizeInShorts * 1000L / rate));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        };
    }

    private static String pathOf(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[][] RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    /** The play length of an MP3 (layer III) file in ms, from its frame headers; 0 when it has none. */
    public static int mp3Millis(File f) {
        byte[] b;
        try {
            b = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return 0;
        }
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        double millis = 0;
        while (i + 4 <= b.length) {
            int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
            int version = h >>> 19 & 3, layer = h >>> 17 & 3, bitrate = h >>> 12 & 15, rate = h >>> 10 & 3, pad = h >>> 9 & 1;
            if ((h >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                i++;
                continue;
            }
            int hz = RATES[version][rate];
            int kbps = (version == 3 ? BITRATE_V1 : BITRATE_V2)[bitrate];
            int samples = version == 3 ? 1152 : 576;
            int length = samples / 8 * kbps * 1000 / hz + pad;
            millis += samples * 1000.0 / hz;
            i += Math.max(length, 4);
        }
        return (int) millis;
    }
}
