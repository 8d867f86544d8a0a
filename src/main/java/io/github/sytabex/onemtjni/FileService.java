/*
 * Reads game data either from the APK's assets through the AssetManager or from the APK expansion
 * (OBB) zip under its assets/ folder, and adds helpers for free disk space and entry CRCs in
 * ordinary zip files. The asset manager and OBB file are cached in static fields and created
 * lazily on first use, so callers need not initialise them first. A failed OBB open is recorded in
 * _obbInitFailed, after which ReadBytesFromObb and ExistsInObb return empty results at once, while
 * IsObbReady tries to open it again. Read failures are logged and become empty arrays rather than
 * exceptions.
 */
package io.github.sytabex.onemtjni;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileService
{
    /**
     * Application AssetManager, filled by InitFileService and reused by Exists and ReadBytes.
     */
    private static AssetManager _assetMgr;

    /**
     * Set by InitObb when no expansion file could be opened; makes the OBB read and exists calls
     * give up immediately.
     */
    private static boolean _obbInitFailed;
    private static ZipResourceFile _obbFile;
    /**
     * Prefix added to every OBB entry name, so "data/x.bin" is looked up as "assets/data/x.bin".
     */
    public static final String ObbDirRoot = "assets/";

    private static final String LOG_TAG = "Unity3d FileServer";

    public static void InitFileService(){
        _assetMgr = UnityPlayer.currentActivity.getApplicationContext().getAssets();
    }

    /**
     * Opens the expansion zip using the app's current versionCode as main version and 0 as patch
     * version; exceptions are logged and leave _obbFile unchanged.
     */
    public static void InitObb() {
        try {
            Activity activity = Jni.GetGameActivity();
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;

            _obbFile = APKExpansionSupport.getAPKExpansionZipFile(activity, versionCode, 0);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "InitObb Exception:" + e.toString() + "\n" + Log.getStackTraceString(e));
        }

        // Recomputed on every call, so a later successful InitObb clears an earlier failure.
        _obbInitFailed = (_obbFile == null);
    }

    /**
     * True only when the asset can be opened; any failure to open counts as absent, and the probe
     * stream is closed again.
     */
    public static boolean Exists(String filename) {
        if (_assetMgr == null)
        {
            InitFileService();
        }

        InputStream inputStream = null;
        boolean result = false;
        try {
            inputStream = _assetMgr.open(filename);
            result = inputStream != null;
        }
        catch (Exception e) {

        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads the asset into an array sized by the stream's available() count, filled with one read;
     * on any error returns an empty array, never null.
     */
    public static byte[] ReadBytes(String filename, boolean checkFileExists) {
        if (_assetMgr == null)
        {
            InitFileService();
        }

        InputStream inputStream = null;
        byte[] result = null;
        try {
            inputStream = _assetMgr.open(filename);
            result = new byte[inputStream.available()];
            inputStream.read(result);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Create InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e));
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "close InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e));
            }
        }

        if (result == null)
        {
            result = new byte[0];
        }
        return result;
    }

    /**
     * Copies the OBB entry assets/filename into memory in 8 KB chunks until end of stream; returns
     * an empty array if OBB setup failed earlier, the entry cannot be opened, or reading throws.
     */
    public static byte[] ReadBytesFromObb(String filename, boolean checkFileExists) {
        if (_obbInitFailed)
        {
            return new byte[0];
        }

        // If this lazy open fails, _obbFile stays null and the getInputStream call below throws,
        // which the catch turns into an empty result.
        if (_obbFile == null)
        {
            InitObb();
        }

        InputStream inputStream = null;
        byte[] result = null;
        try {
            inputStream = _obbFile.getInputStream(ObbDirRoot + filename);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            result = buffer.toByteArray();
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Create InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e));
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "close InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e));
            }
        }

        if (result == null)
        {
            result = new byte[0];
        }
        return result;
    }

    /**
     * Same lookup as ReadBytesFromObb, but only reports whether a non-null stream for the entry
     * was obtained.
     */
    public static boolean ExistsInObb(String filename){
        if (_obbInitFailed)
        {
            return false;
        }

        if (_obbFile == null)
        {
            InitObb();
        }

        InputStream inputStream = null;
        boolean result = false;
        try {
            inputStream = _obbFile.getInputStream(ObbDirRoot + filename);
            result = inputStream != null;
        }
        catch (Exception e) {

        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Unlike the read and exists methods, retries InitObb whenever no file is open, even after an
     * earlier failure.
     */
    public static boolean IsObbReady(){
        if (_obbFile == null)
        {
            InitObb();
        }
        return _obbFile != null && !_obbInitFailed;
    }

    /**
     * Free bytes on the filesystem holding dir, or -1 when dir is missing or not a directory.
     */
    public static long GetDirFreeSpace(String dir){
        long result = -1;
        File file = new File(dir);
        if (file.exists() && file.isDirectory()){
            result = file.getFreeSpace();
        }
        return  result;
    }

    /**
     * Returns null instead of throwing when the zip cannot be opened; the caller releases a
     * returned file with CloseZipFile.
     */
    public static ZipFile GetZipFile(String filename) {
        try {
            return new ZipFile(filename);
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * True only when a non-null file closed without an IOException.
     */
    public static boolean CloseZipFile(ZipFile file) {
        if (file != null) {
            try{
                file.close();
            }
            catch (IOException e) {
                return  false;
            }
            return true;
        }
        return false;
    }

    /**
     * CRC-32 of the named entry, or -1 when the file is null, the entry is missing, or ZipEntry
     * reports the CRC as unknown.
     */
    public static long GetZipFileCrc(ZipFile file, String filename) {
        long result = -1;
        if (file != null) {
            ZipEntry entry = file.getEntry(filename);
            if (entry != null) {
                result = entry.getCrc();
            }
        }
        return result;
    }

    /**
     * Opens the zip once, looks up each entry's CRC in argument order and closes it; entries ("a",
     * "missing") give {crc of a, -1}. Returns null when the zip cannot be opened.
     */
    public static long[] GetZipFileEntriesCrc(String zipFilename, String... entries) {
        ZipFile file = GetZipFile(zipFilename);
        if (file == null)
        {
            return null;
        }
        long[] result = new long[entries.length];
        for (int i =0; i<entries.length; i++){
            result[i] = GetZipFileCrc(file, entries[i]);
        }
        CloseZipFile(file);
        return result;
    }

    /**
     * Filesystem path of the installed APK.
     */
    public static String GetMyPath(){
        return UnityPlayer.currentActivity.getPackageCodePath();
    }
}
