package com.ixriza.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

/**
 * Stand-in for the device's decoding of picture files (for the start runner and the tests that
 * name it): Robolectric's legacy BitmapFactory makes a picture of any path, while on a device a
 * path that names no file (or an empty one) decodes to nothing.
 */
@Implements(BitmapFactory.class)
public class ShadowBitmapFiles extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        // A non-empty file that holds no picture still decodes to a bitmap here, where a device
        // gives null.
        return pathName != null && new File(pathName).length() > 0 ? ShadowBitmapFactory.decodeFile(pathName, options) : null;
    }
}
