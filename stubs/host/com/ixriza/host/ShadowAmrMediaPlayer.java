/*
 * Gives MediaPlayer a length only for AMR-NB files; a device also plays AMR-WB, whose longer
 * header fails the magic check in amrDuration, so such files stay unplayable here.
 */
package com.ixriza.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stands in for the audio decoder behind MediaPlayer: Robolectric's player plays (on the device
 * clock) only media it has been told of, so this one tells it the length of each AMR-NB file it is
 * given, read from the file's frames (20 ms each). Other files stay unknown and fail as unplayable.
 */
@Implements(MediaPlayer.class)
public class ShadowAmrMediaPlayer extends ShadowMediaPlayer {

    /** Bytes of an AMR-NB frame by its type (header byte included); 0 for types that don't occur. */
    private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        int duration = amrDuration(new File(path));
        if (duration >= 0) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        }
        super.setDataSource(path);
    }

    /** The length of an AMR-NB file in ms; -1 when it isn't one. */
    static int amrDuration(File file) throws IOException {
        if (!file.isFile()) {
            return -1;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        byte[] magic = ShadowAmrMediaRecorder.AMR_MAGIC;
        if (data.length < magic.length || !Arrays.equals(Arrays.copyOf(data, magic.length), magic)) {
            return -1;
        }
        int frames = 0;
        for (int i = magic.length; i < data.length; frames++) {
            int size = FRAME_SIZES[(data[i] >> 3) & 0x0F];
            if (size == 0) {
                return -1;
            }
            i += size;
        }
        return frames * 20;
    }
}
