// Stand-in for SimpleLame (com.uraroji.garage.android.lame, a JNI wrapper around the native LAME
// library "mp3lame"): the same static calls, handed on to jump3r (de.sciss:jump3r, a pure-Java
// port of LAME), so recorded 16-bit PCM is encoded to MP3 without the native library.
package com.uraroji.garage.android.lame;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class SimpleLame {

    private static LameEncoder encoder;
    private static int channels = 1;
    private static byte[] pcm = new byte[0];

    /**
     * Starts a new encoding of signed 16-bit PCM with inSamplerate and outChannel channels into
     * outBitrate kbit/s MP3. outSamplerate is not handed on: jump3r's LAME picks the output rate,
     * which stays at the input rate for the app's call (8000 Hz, mono, 32 kbit/s).
     */
    public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
        close();
        channels = outChannel == 1 ? 1 : 2;
        AudioFormat source = new AudioFormat(inSamplerate, 16, channels, true, false);
        encoder = new LameEncoder(source, outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes samples samples per channel (only bufferL when mono) into mp3buf. Returns the number
     * of bytes written, 0 when the encoder keeps them for later, or a negative value on error.
     */
    public static int encode(short[] bufferL, short[] bufferR, int samples, byte[] mp3buf) {
        if (encoder == null) {
            return -3; // init not called, as LAME reports it
        }
        int length = samples * channels * 2;
        if (pcm.length < length) {
            pcm = new byte[length];
        }
        for (int i = 0, j = 0; i < samples; i++) {
            short l = bufferL[i];
            pcm[j++] = (byte) l;
            pcm[j++] = (byte) (l >> 8);
            if (channels == 2) {
                short r = bufferR[i];
                pcm[j++] = (byte) r;
                pcm[j++] = (byte) (r >> 8);
            }
        }
        try {
            return encoder.encodeBuffer(pcm, 0, length, mp3buf);
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1; // mp3buf too small, as LAME reports it
        } catch (RuntimeException e) {
            return -4;
        }
    }

    /** Writes the encoder's remaining frames into mp3buf and returns their byte count. */
    public static int flush(byte[] mp3buf) {
        return encoder == null ? 0 : encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
