/*
 * Always writes 12.2 kbit/s AMR-NB, whatever output format and audio encoder were set, where a
 * device writes the format it was configured for.
 */
package com.ixriza.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Stands in for the microphone and the AMR encoder behind MediaRecorder: Robolectric's recorder
 * keeps its settings but writes nothing, so this one writes an AMR-NB file (12.2 kbit/s frames of
 * noise, one per 20 ms of the device clock between start and stop) to the output path, and answers
 * getMaxAmplitude with a speech-like rise and fall.
 */
@Implements(MediaRecorder.class)
public class ShadowAmrMediaRecorder extends ShadowMediaRecorder {

    static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
    /** Mode 7 (12.2 kbit/s): header byte 0x3C, 32 bytes a frame. */
    private static final int FRAME_HEADER = 0x3C;
    private static final int FRAME_SIZE = 32;

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        if (!recording || getOutputPath() == null) {
            return;
        }
        // A stop under 20 ms after start gives a header with no frames, where a device's stop
        // throws a RuntimeException when no audio was received.
        long frames = (SystemClock.uptimeMillis() - startedAt) / 20;
        Random noise = new Random(startedAt);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(AMR_MAGIC);
            byte[] frame = new byte[FRAME_SIZE];
            for (long i = 0; i < frames; i++) {
                noise.nextBytes(frame);
                frame[0] = (byte) FRAME_HEADER;
                out.write(frame);
            }
        } catch (IOException e) {
            throw new RuntimeException("stop failed: " + e);
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        if (getState() != STATE_RECORDING) {
            return 0;
        }
        return (int) (500 + 12000 * Math.abs(Math.sin((SystemClock.uptimeMillis() - startedAt) / 300.0)));
    }
}
