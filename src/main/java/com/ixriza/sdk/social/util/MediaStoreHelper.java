/*
 * Wraps MediaStore and ContentResolver calls for image storage. It creates a named image row under
 * DCIM on Android Q and later, creates a blank image row in external or internal storage depending
 * on mount state, and copies the content behind a Uri into the app's external files directory.
 * copyToExternalFiles takes the file name from getFileName, then hands the copy to copyUriToFile,
 * which streams through copyStream.
 */
package com.ixriza.sdk.social.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaStoreHelper {

    public static Uri createImageUri(Context context, String displayName, String imageFormat) {
        // RELATIVE_PATH is a Q-level column, so callers get null on older versions and must handle
        // that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The display name is also stored as the description. Example: ("a", "png") gives the name
        // "a", the MIME type "image/png" and the DCIM directory.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, displayName);
        // The format is appended as given ("png", without the dot).
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + imageFormat);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        // insert can return null, which is passed through to the caller.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }

    /**
     * Inserts a row with no column values, into external storage when it is mounted and into
     * internal storage otherwise; the state is logged at error level.
     */
    public static Uri createMediaUri(Context context) {
        Uri mediaUri = null;
        String status = Environment.getExternalStorageState();
        Log.e("status", status);
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new ContentValues());
        } else {
            mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    new ContentValues());
        }
        return mediaUri;
    }

    /**
     * The target is the external files directory plus the Uri's last path segment. The path is
     * returned whether or not the copy succeeded, because copyUriToFile reports nothing; null is
     * returned only when no file name can be derived.
     */
    public static String copyToExternalFiles(Context context, Uri uri) {
        File externalFilesDir = context.getExternalFilesDir(null);
        String fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(externalFilesDir + File.separator + fileName);
            copyUriToFile(context, uri, file);
            return file.getAbsolutePath();
        }
        return null;

    }

    /**
     * Takes the text after the last slash of the Uri path. Example: path
     * "/external/images/media/42" gives "42". A null Uri gives null.
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    public static void copyUriToFile(Context context, Uri inputUri, File file) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            InputStream inputStream = contentResolver.openInputStream(inputUri);
            // When the resolver yields no stream, nothing is written and no file is created.
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(file);
            copyStream(inputStream, outputStream);

            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2 KB chunks and returns the number of bytes copied. Both streams are closed in
     * finally and close errors are ignored, so callers get back streams that are already closed.
     */
    public static int copyStream(InputStream input, OutputStream output)
            throws Exception, IOException {
        byte[] buffer = new byte[1024 * 2];
        BufferedInputStream in = new BufferedInputStream(input, 1024 * 2);
        BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 2);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 1024 * 2)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }

}
