/*
 * Decodes image files at a power-of-two sample size and JPEG-compresses the result, stepping
 * quality down to meet an optional byte limit; it also turns a uri into a file path. getBytes
 * calls decode, which reads the image bounds first to choose the sample, and the bitmap is always
 * recycled after compressing.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * Reads image files scaled down to a size, as JPEG bytes.
 */
public class BitmapUtil {

    /**
     * The image at path, scaled to fit width x height, as JPEG bytes; null when it cannot be read.
     */
    public static byte[] getBytes(Context context, String path, int width, int height) {
        // The context argument is not used; this overload passes maxBytes 0, so no size limit
        // applies.
        return getBytes(path, width, height, 0);
    }

    /**
     * As above, lowering the JPEG quality until the bytes fit maxBytes (0 means no limit).
     */
    public static byte[] getBytes(String path, int width, int height, int maxBytes) {
        Bitmap bitmap = decode(path, width, height);
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Quality drops by 10 each pass, from 90 down to 10 at most; if even 10 is too big,
            // that last result is still returned. E.g. maxBytes 50000 with 80000 bytes at 90
            // retries at 80, 70 and so on until it fits.
            while (maxBytes > 0 && out.size() > maxBytes && quality > 10) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return out.toByteArray();
        } finally {
            // Recycled in finally so the pixel memory is freed even when compression throws; the
            // bitmap must not be used afterwards.
            bitmap.recycle();
        }
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels; a missing or
        // unreadable file leaves them non-positive, and null is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while halving once more still keeps both sides at or above the
        // target. E.g. 4000x3000 at 1000x1000 gives sample 2 (about 2000x1500), since 3000/4 = 750
        // falls below 1000.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The file path behind a file or media content uri; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the content provider for the DATA column of the first row; any failure is
            // logged and ends in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogUtil.e("BitmapUtil", "getPath failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
