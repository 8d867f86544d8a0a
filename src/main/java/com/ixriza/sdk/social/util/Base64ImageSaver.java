/*
 * Decodes base64 image text into a PNG and stores it either as a MediaStore image row or as a file
 * in a given folder, and encodes a file back to base64 text. Both save methods return null on
 * empty input and on any decode, write or close failure. Before decoding, both strip everything up
 * to the first comma when the text carries a data-image header, and remove CRLF pairs. The media
 * variant gets its target from MediaStoreHelper.createImageUri, which yields null below Android Q,
 * so on older devices it returns null.
 */
package com.ixriza.sdk.social.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64ImageSaver {

    public static final String LINE_BREAK = "\r\n";
    public static final String DATA_IMAGE_PREFIX = "data:image";
    public static final String PNG_EXTENSION = ".png";

    public static Uri saveBase64ToMedia(Context context, String base64Image, String imageName) throws Exception {
        if (TextUtils.isEmpty(base64Image) || TextUtils.isEmpty(imageName)) return null;
        // Example: "data:image/png;base64,XYZ" becomes "XYZ". If the header has no comma, indexOf
        // gives -1 and substring(0) keeps the whole string.
        if (base64Image.contains(DATA_IMAGE_PREFIX)) {
            base64Image = base64Image.substring(base64Image.indexOf(",") + 1);
        }
        // Only "\r\n" pairs are removed here; lone line feeds stay in the text that is passed to
        // the decoder.
        base64Image = base64Image.replace(LINE_BREAK, "");

        // PNG_EXTENSION includes the dot, which the MIME type doesn't take.
        Uri fileFolder = MediaStoreHelper.createImageUri(context, imageName, PNG_EXTENSION.substring(1));
        if (fileFolder == null) {
            return null;
        }
        OutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into a null result.
            byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
            out = context.getContentResolver().openOutputStream(fileFolder);
            bos = new BufferedOutputStream(out);
            bos.write(bytes);
        } catch (Exception e) {
            // Decode or write failures are printed and null is returned.
            e.printStackTrace();
            return null;
        } finally {
            // A return inside finally replaces whatever the try or catch was about to return, so a
            // close failure yields null even after a successful write.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return fileFolder;
    }

    public static File saveBase64ToFile(String base64Image, String folderDir, String fileName) throws Exception {
        if (TextUtils.isEmpty(base64Image) || TextUtils.isEmpty(folderDir)
                || TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (base64Image.contains(DATA_IMAGE_PREFIX)) {
            base64Image = base64Image.substring(base64Image.indexOf(",") + 1);
        }
        base64Image = base64Image.replace(LINE_BREAK, "");

        File folderFile = new File(folderDir);
        // mkdirs also creates missing parents; its result is not checked, so an uncreatable folder
        // shows up later as a FileOutputStream exception and a null result.
        if (!folderFile.exists() && !folderFile.isDirectory()) {
            folderFile.mkdirs();
        }
        // The ".png" suffix is always added, whatever the decoded bytes hold. Example: folderDir
        // "/data/pics" with fileName "a" gives "/data/pics/a.png".
        String imagePath = folderDir + File.separator + fileName + PNG_EXTENSION;
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        File imageFile = null;
        try {
            byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
            imageFile = new File(imagePath);
            out = new FileOutputStream(imageFile);
            bos = new BufferedOutputStream(out);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // As in the media variant, a failed decode or write returns null here.
            return null;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return imageFile;
    }

    /**
     * Reads the whole file into an array sized by available() and returns null if opening or
     * reading throws; Base64.DEFAULT wraps the encoded output across lines.
     */
    public static String encodeFileToBase64(String filePath) {
        byte[] data = null;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

}
