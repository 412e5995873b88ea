/*
 * Background worker that captures mono 16-bit PCM from the manager's AudioRecord, measures the
 * level of each block and encodes it to MP3 with SimpleLame into manager.outputPath. It reports to
 * manager.handler with empty messages: 0 when capture starts, 1 after a normal finish, and 3 to 9
 * for specific failures. The loop runs while manager.recording is true, so stopRecording ends it.
 * After the loop the encoder is flushed, the file closed, and the AudioRecord stopped, released
 * and nulled, so the next start creates a new one.
 */
package com.zendarel.ta.common.helper;

import android.os.Process;

import com.zendarel.ta.lib.log.Logger;
import com.uraroji.garage.android.lame.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class RecordThread extends Thread {
    final AudioRecordPlayManager manager;
    final int                    bufferSize;

    RecordThread(AudioRecordPlayManager manager, int bufferSize) {
        this.manager = manager;
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // With the default rate the buffer holds 8000 * 2 * 1 * 5 = 80000 shorts, and each read
        // fills at most bufferSize of them.
        short[] buffer = new short[manager.sampleRate * (16 / 8) * 1 * 5];
        // Sized as 7200 plus 1.25 bytes per input byte: 7200 + 80000 * 2 * 1.25 = 207200 bytes at
        // the default rate.
        byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(new File(manager.outputPath));
        } catch (FileNotFoundException e) {
            if (manager.handler != null)
                manager.handler.sendEmptyMessage(3);
            return;
        }
        try {
            // Configured with the manager's sample rate for input and output, one channel and a
            // bitrate of 32; a failure only sends message 9 and recording still goes on.
            SimpleLame.init(manager.sampleRate, 1, manager.sampleRate, 32);
        } catch (Exception ex) {
            if (manager.handler != null)
                manager.handler.sendEmptyMessage(9);
        }
        // Set only after the output file has opened; stopRecording clears it to end the loop
        // below.
        manager.recording = true;
        try {
            try {
                manager.audioRecord.startRecording();
            } catch (IllegalStateException e) {
                if (manager.handler != null) manager.handler.sendEmptyMessage(4);
                try {
                    output.close();
                } catch (IOException ignored) {
                }
                // This return still passes through both finally blocks, so the recorder is
                // released and recording is reset, but message 1 is not sent.
                return;
            }
            try {
                if (manager.handler != null) manager.handler.sendEmptyMessage(0);
                while (manager.recording) {
                    // read returns the number of shorts placed in buffer, or a negative error
                    // code, which sends message 5.
                    int bytesRead = manager.audioRecord.read(buffer, 0, bufferSize);
                    if (bytesRead < 0) {
                        if (manager.handler != null) manager.handler.sendEmptyMessage(5);
                        break;
                    } else {
                        if (bytesRead == 0) continue;
                        //分贝值
                        long v = 0;
                        // 将 buffer 内容取出，进行平方和运算
                        for (int i = 0; i < bytesRead; i++) {
                            // Each product is at most 32768 squared, which fits in an int; the sum
                            // is kept in a long.
                            v += buffer[i] * buffer[i];
                        }
                        // 平方和除以数据总长度，得到音量大小。
                        double mean = v / (double) bytesRead;
                        // Mean power in decibels: samples that all equal 100 give a mean of 10000
                        // and a level of 40, while an all-zero block gives log10(0), negative
                        // infinity, which the int cast turns into Integer.MIN_VALUE.
                        double volume = 10 * Math.log10(mean);
                        manager.volumeLevel = (int) volume;
                        Logger.debug("分贝值:" + manager.volumeLevel);
                        // The same buffer goes in as both left and right input for the mono
                        // stream; a negative result sends message 6 and ends the loop, and zero
                        // skips the write.
                        int encodedBytes = SimpleLame.encode(buffer, buffer, bytesRead, mp3buffer);
                        if (encodedBytes < 0) {
                            if (manager.handler != null) manager.handler.sendEmptyMessage(6);
                            break;
                        } else if (encodedBytes == 0) continue;
                        try {
                            output.write(mp3buffer, 0, encodedBytes);
                        } catch (IOException e) {
                            if (manager.handler != null) manager.handler.sendEmptyMessage(7);
                            break;
                        }
                    }
                }

                {
                    // Drains MP3 data still held by the encoder, whether the loop ended through
                    // stopRecording or through an error break.
                    final int encodedBytes = SimpleLame.flush(mp3buffer);
                    if (encodedBytes < 0) {
                        if (manager.handler != null) manager.handler.sendEmptyMessage(6);
                    }
                    if (encodedBytes > 0) {
                        try {
                            output.write(mp3buffer, 0, encodedBytes);
                        } catch (IOException e) {
                            if (manager.handler != null) manager.handler.sendEmptyMessage(7);
                        }
                    }
                    try {
                        output.close();
                    } catch (IOException e) {
                        if (manager.handler != null) manager.handler.sendEmptyMessage(8);
                    }
                }

            } finally {
                manager.audioRecord.stop();
                manager.audioRecord.release();
                manager.audioRecord = null;
            }
        } finally {
            SimpleLame.close();
            manager.recording = false;
        }

        if (manager.handler != null) manager.handler.sendEmptyMessage(1);

    }
}
