/*
 * Downloads an image through the SDK image loader into a cache file, then copies it out as a
 * gallery image on Android Q and later, or as a file in a given folder on older versions. The work
 * runs on the RxJava io scheduler and the resulting path string is delivered on the Android main
 * thread. Both copy paths pick the format from the URL suffix: ".gif" gives gif, ".png" gives png,
 * anything else gives jpg.
 */
package com.ixriza.sdk.social.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;

import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageDownloadSaver {

    public static Observable<String> downloadAndSaveImage(final Context context, final String imageUrl,
                                                        final String folderDir, final String fileName) {
        // Nothing is downloaded until the Observable is subscribed. Exceptions thrown by
        // downloadImage reach the subscriber's onError.
        return Observable.just(imageUrl)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String url) throws Exception {
                        return downloadImage(context, url, folderDir, fileName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static String downloadImage(Context context, Object url, String folderDir, String fileName) throws Exception {
        // This blocks the io thread until the download finishes, and the loader's result is cast
        // to File.
        File cacheFile = (File) IxriZaImageLoader.getInstance(context).downloadWithSync(4, context, url);
        String absolutePath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the returned string is the cache file's path, not the location of the
            // new gallery entry.
            absolutePath = saveToMediaStore(context, cacheFile, url, folderDir, fileName);
        } else {
            absolutePath = saveToFolder(cacheFile, url, folderDir, fileName);
        }
        return absolutePath;
    }

    private static String saveToMediaStore(Context context, File cacheFile, Object url, String folderDir, String fileName) {
        String format = "png";
        // The url parameter is typed Object, so only a non-empty String URL can change the format;
        // any other value keeps png. Example: a URL ending in ".webp" or ".jpeg" gets jpg.
        if (url != null && (url instanceof String)) {
            if (!StringUtil.isEmpty(((String) url))) {
                if (isGifUrl((String) url)) {
                    format = "gif";
                } else if (!isPngUrl((String) url)) {
                    format = "jpg";
                }
            }
        }
        Uri uri = MediaStoreHelper.createImageUri(context, fileName, format);
        // An empty string signals that no MediaStore row could be created.
        if (uri == null) return "";
        OutputStream out = null;
        FileInputStream in = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            in = new FileInputStream(cacheFile);
            // android.os.FileUtils.copy exists only from API 29, which this Q-only path satisfies.
            // If opening or copying throws, the exception is printed and the cache path is still
            // returned.
            FileUtils.copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A close failure returns "" from inside finally and replaces the cache-path
                // result.
                return "";
            }
        }
        return cacheFile.getPath();
    }

    private static String saveToFolder(File cacheFile, Object url, String folderDir, String fileName) {
        String postfix = ".png";
        if (url != null && (url instanceof String)) {
            if (!StringUtil.isEmpty(((String) url))) {
                if (isGifUrl((String) url)) {
                    postfix = ".gif";
                } else if (!isPngUrl((String) url)) {
                    postfix = ".jpg";
                }
            }
        }
        File folderFile = new File(folderDir);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        // Example: folderDir "/data/img", fileName "b" and a gif URL give "/data/img/b.gif".
        String imagePath = folderDir + File.separator + fileName + postfix;
        File imageFile = new File(imagePath);
        FileUtil.copy(cacheFile, imageFile);
        return imageFile.getPath();
    }

    private static boolean isPngUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        // The suffix match is case-sensitive and uses the whole string, so ".PNG" or a URL ending
        // in a query string does not count as png.
        return url.endsWith(".png");
    }

    private static boolean isGifUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".gif");
    }

}
