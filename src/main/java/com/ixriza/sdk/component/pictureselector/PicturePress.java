/*
 * Thin wrapper that hands the picture to BitmapUtil.getBytes with a default size limit.
 */
package com.ixriza.sdk.component.pictureselector;

import android.app.Activity;

import com.ixriza.sdk.component.util.BitmapUtil;

/**
 * Compresses a picture for upload.
 */
public class PicturePress {

    /**
     * The picture scaled to fit width x height as JPEG bytes of at most limitSize (0: 300 KB);
     * null when it cannot be read. Runs on the calling thread.
     */
    public static byte[] synchPressImage(Activity activity, String path, int width, int height, int limitSize) {
        // Any limit of 0 or below becomes 300 * 1024 = 307,200 bytes.
        return BitmapUtil.getBytes(path, width, height, limitSize > 0 ? limitSize : 300 * 1024);
    }
}
