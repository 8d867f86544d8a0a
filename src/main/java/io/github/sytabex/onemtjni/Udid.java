/*
 * Keeps one device identifier in step across two stores, a SharedPreferences entry and a file
 * under the app's external files directory. getUid reads the file once per process and caches it,
 * then prefers the preferences value, copying it to the file when the two differ. If only the file
 * has a value, that value is copied back into preferences. If neither store has one, a new
 * identifier is generated and written to both. Every path and preferences lookup goes through
 * Jni.GetGameActivity(), so the activity must be available before any call.
 */
package io.github.sytabex.onemtjni;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

class Udid {
    // 推广SDK的存储的SharedPreferences的name_key
    private static final String PREFS_NAME = "srgame_openudid_prefs";
    private static final String PREF_KEY = "srgame_openudid";
    // 自定义数据的key
    private static final String KEY_UUID = "srgame-deviceuuid";
    /**
     * Cached file value. It is null when the file was missing or unreadable, and is updated on
     * each saveUdidFile call.
     */
    private static String fileUDID;
    /**
     * Makes getUid read the file only on its first call in the process; later calls use the cached
     * fileUDID.
     */
    private static boolean firstGetFileUDID = false;
    /**
     * Set to true only when neither store held an identifier and a new one was generated.
     */
    private static boolean isNewInstallDevice = false;

    private static final String LOG_TAG = "Unity3d SRGame-Jni-Udid";

    private static String getExternalIDDirPath(){
        return Environment.getExternalStorageDirectory() + "/Android/data/" + Jni.GetGameActivity().getPackageName() + "/files" + File.separator;
    }
    private static String getExternalIDFilePath(){
        return Environment.getExternalStorageDirectory() + "/Android/data/" + Jni.GetGameActivity().getPackageName() + "/files" + File.separator + "eb19b377dc0dc560f8e6ce8a6e4594e0";
    }
    /**
     * Returns true if the directory already exists or mkdirs created it, so creating the full path
     * chain is attempted only once.
     */
    private static boolean prepareDirectory(String path) {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            // already exist directory
            System.out.println("mkdirs:[" + path + "] already exist");
            return true;
        }
        // make new directories
        boolean success = dir.mkdirs();
        System.out.println("mkdirs:[" + path + "] success:" + success);
        return success;
    }

    /**
     * 文件是否存在
     */
    private static boolean fileIsExists(String path)
    {
        try
        {
            File f=new File(path);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "fileIsExists Exception:" + e.toString());
            return false;
        }

        return true;
    }

    /**
     * The string is written with the platform default charset. fileUDID is assigned after the try
     * block, so the cache holds udid whether or not the write completed.
     */
    private static void saveUdidFile(String udid){
        String dirPath = getExternalIDDirPath();
        Log.e(LOG_TAG, "saveUdidFile:" + dirPath);
        prepareDirectory(dirPath);

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(getExternalIDFilePath());
            byte[] bytes = udid.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileUDID = udid;
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it with the default charset. It returns
     * null when the file is absent or when reading throws before decoding.
     */
    private static String getUdidFile() {
        if(!fileIsExists(getExternalIDFilePath())){
            return null;
        }
        String udid = null;
        try {
            FileInputStream fin = new FileInputStream(getExternalIDFilePath());
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            byte[] bytes = new byte[1024];
            while (true) {
                int len = fin.read(bytes);
                if (len == -1) {
                    break;
                }
                bout.write(bytes, 0, len);
            }
            bytes=bout.toByteArray();
            udid = new String(bytes);
            bout.close();
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return udid;
    }

    /**
     * Never returns null. A missing or whitespace-only value gives "", while a valid value is
     * returned untrimmed.
     */
    private static String getUuidNew() {
        Log.e(LOG_TAG, "getUuidNew");
        SharedPreferences sharedPrefs = Jni.GetGameActivity().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.getString(PREF_KEY, "") != null
                && sharedPrefs.getString(PREF_KEY, "").trim().length() > 0) {
            return sharedPrefs.getString(PREF_KEY, "");
        } else {
            return "";
        }

    }

    /**
     * A null udid is skipped. commit() writes synchronously and returns false on failure, which is
     * only logged.
     */
    private static void saveUidNew(String udid) {
        Log.e(LOG_TAG, "saveUidNew");
        if (udid != null) {
            SharedPreferences sharedPrefs = Jni.GetGameActivity().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
            prefsPrivateEditor.putString(PREF_KEY, udid);
            // log when the commit does not succeed
            if (!prefsPrivateEditor.commit()) {
                Log.e(LOG_TAG, "saveUidNew commit failed");
            }
        }
    }

    static String getUid()
    {
        Log.e(LOG_TAG, "getUid");

        //1.先获取fileudid
        if(!firstGetFileUDID)
        {
            fileUDID = getUdidFile();
            firstGetFileUDID = true;
        }

        //2.从sharepreference中获取
        String privateUdid = getUuidNew();

        String deviceuuid = "";
        //3.判断privateUdid和fileUDID时候相同
        //4.如果相同，返回uid
        if (!TextUtils.isEmpty(privateUdid)){
            if(fileUDID == null || !fileUDID.equals(privateUdid))
            {//如果两个不相等，且privateUdid非空，把内存中存储的写入文件
                saveUdidFile(privateUdid);
            }
            deviceuuid = privateUdid;
        }
        else{
            // Used when preferences are empty, restoring them from the file copy.
            if(!TextUtils.isEmpty(fileUDID))
            {
                saveUidNew(fileUDID);
                deviceuuid = fileUDID;
            }
        }
        // Neither store had a value, so a fresh identifier is made and written to both stores.
        if(TextUtils.isEmpty(deviceuuid)) {
            isNewInstallDevice = true;
            deviceuuid = generateUUIDNew(Jni.GetGameActivity());
            if(!TextUtils.isEmpty(deviceuuid)) {
                saveUidNew(deviceuuid);
                saveUdidFile(deviceuuid);
            } else {
                return getUid();
            }
        }

        return deviceuuid;
    }

    private static String generateUUIDNew(Context context) {
        String uid = getUuidNew();
        if (uid.equals("")) {
            // Removing the four hyphens leaves 32 hex characters, for example "3f2a…9c", to which
            // "," and the device info are appended.
            uid = UUID.randomUUID().toString().replaceAll("-", "");
            String deviceInfo = getDeviceInfo();
            if (!TextUtils.isEmpty(deviceInfo))
                uid = uid + "," + deviceInfo;
        }
        return uid;
    }

    private static String getDeviceInfo() {
        // The three build fields are joined with no separator between them.
        return Build.MODEL + Build.BOARD + Build.ID;
    }
}
