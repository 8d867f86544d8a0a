/*
 * Static device queries for the game side: the unique id from Udid, the default locale's country,
 * a listing of plain files in a directory, and the display cutout safe insets; the first two also
 * log their results.
 */
package io.github.sytabex.onemtjni;

import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.io.File;
import java.util.Locale;

public class DeviceHelper {

    private final static String LOG_TAG = "Unity3d C#CALLJava";

    static public String getDeviceUid(){
        String deviceUid = Udid.getUid();
        Log.d(LOG_TAG, "getDeviceUid: "+ deviceUid);
        return deviceUid;
    }

    static public String getDeviceCountry(){
        String deviceCountry = Locale.getDefault().getCountry();
        Log.d(LOG_TAG, "getDeviceCountry: "+ deviceCountry);
        return deviceCountry;
    }

    /**
     * Joins the names of the regular files directly inside dir with '|' and skips subdirectories;
     * files a.txt and b.bin plus folder c give "a.txt|b.bin", in the order listFiles returns.
     * Returns "" for a missing directory, one with no files, or a failed listing.
     */
    static public String getDirFileNames(String dir){
        StringBuilder fileNames = new StringBuilder();
        File file = new File(dir);
        if (file.exists()){
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    if (subFile.isFile()) {
                        // The separator goes only between names, so the result never starts with
                        // '|'.
                        if (fileNames.length() > 0)
                            fileNames.append('|');
                        fileNames.append(subFile.getName());
                    }
                }
            }
        }
        return fileNames.toString();
    }

    /**
     * Returns safe insets in pixels in the order left, right, top, bottom, which differs from the
     * usual left, top, right, bottom.
     */
    static public int[] getDisplayCutout(){
        int[] result = { 0, 0, 0, 0}; //left, right, top, bottom
        //检测刘海屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Cutout insets exist only from API 28, so older devices get all zeros.
            return result;
        }
        // Any failure falls back to zeros, for example a decor view that is not yet attached,
        // whose getRootWindowInsets returns null.
        try {
            Window window = Jni.GetGameActivity().getWindow();
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (null != displayCutout) {
                int left = displayCutout.getSafeInsetLeft();
                int right = displayCutout.getSafeInsetRight();
                int top = displayCutout.getSafeInsetTop();
                int bottom = displayCutout.getSafeInsetBottom();
                return new int[]{left, right, top, bottom};
            }
            else {
                return result;
            }
        } catch(Exception e) {
            return result;
        }
    }
}
