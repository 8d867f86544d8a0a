/*
 * Static file, hashing and scheduling helpers for the voice code. They cover MD5 hex for request
 * signing, an RxJava transformer that moves work to io and results to the main thread, path-based
 * exists, delete and rename, a connectivity check, and recursive directory size and deletion.
 * deleteDirectory and deleteDirectoryOrThrow share deleteRecursive, which reports the first
 * undeletable entry only when asked.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class VoiceFileUtils {

    /**
     * Returns 32 lower-case hex characters, or null if hashing throws; getBytes uses the platform
     * default charset. Each byte yields two digits: 0xA3 is -93 as a signed byte, b >>> 4 & 0xf
     * gives 10 and b & 0xf gives 3, so "a3". The mask after the shift discards the sign-extended
     * bits.
     */
    public static final String md5(String content) {
        char[] hexDigits = {
                '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
        };
        try {
            byte[] btInput = content.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(btInput);
            byte[] md = digest.digest();

            int m = md.length;
            char str[] = new char[m*2];
            int n = 0;
            for(int i=0; i<m; i++) {
                byte b = md[i];
                str[n++] = hexDigits[b >>> 4 & 0xf];
                str[n++] = hexDigits[b & 0xf];
            }
            return new String(str);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The source is subscribed on an io thread, the subscribeOn closest to it, and results are
     * observed on the main thread.
     */
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {

                                }
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static boolean fileExists(String path) {
        if(path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * False for a null path, a missing file, a failed delete or an exception.
     */
    public static boolean deleteFile(String path) {
        if(path != null) {
            try {
                File file = new File(path);
                if(file.exists()) {
                    return file.delete();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing when either path is null, both are equal or the source is missing; the result
     * of renameTo is not reported.
     */
    public static void renameFile(String srcPath, String desPath) {
        if(srcPath != null && desPath != null && !srcPath.equals(desPath)) {
            File srcFile = new File(srcPath);
            if(srcFile.exists()) {
                File desFile=new File(desPath);
                srcFile.renameTo(desFile);
            }
        }
    }

    /**
     * Requires an active network that is both connected and available. A null context or a missing
     * service gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null
                && activeNetworkInfo.isConnected()
                && activeNetworkInfo.isAvailable();
    }

    /**
     * Throws IOException naming the first entry that could not be deleted.
     */
    public static void deleteDirectoryOrThrow(File file) throws IOException {
        File fileObj = deleteRecursive(file, true);
        if(fileObj != null) {
            throw new IOException("Could not delete file: " + fileObj.getPath());
        }
    }

    /**
     * Deletes as far as it can and returns true only if the target is gone, so a path that never
     * existed gives true.
     */
    public static boolean deleteDirectory(File fileOrDirectory) {
        deleteRecursive(fileOrDirectory, false);
        return !fileOrDirectory.exists();
    }

    /**
     * Deletes children depth first, then the directory itself. For a plain file listFiles returns
     * null, and the method returns null without deleting it. With throwFlag it stops at the first
     * entry that remains after delete and returns it; without it, it continues and returns null.
     */
    private static File deleteRecursive(File file, boolean throwFlag) {
        if(!file.exists()) {
            return null;
        }else {
            File[] files = file.listFiles();
            if(null == files) {
                return null;
            }else {
                File[] children = files;
                int count = files.length;

                for(int index = 0; index < count; ++index) {
                    File child = children[index];
                    if(child.isDirectory()) {
                        File fileObj = deleteRecursive(child, throwFlag);
                        if(throwFlag && fileObj != null) {
                            return fileObj;
                        }
                    }

                    // Directories are deleted here too, once the recursive call has emptied them.
                    if(!child.delete() && throwFlag && child.exists()) {
                        return child;
                    }
                }
                if(!file.delete() && throwFlag && file.exists()) {
                    return file;
                }else {
                    return null;
                }
            }
        }
    }

    public static long getDirectorySize(String path) {
        return getDirectorySize(new File(path));
    }

    /**
     * Returns -1 for null or missing, and 0 for a plain file or an empty or unlistable directory.
     * Otherwise it returns the sum of file lengths in bytes at every depth; for example, a.amr of
     * 100 bytes plus sub/b.amr of 50 gives 150.
     */
    public static long getDirectorySize(File file) {
        if(file != null && file.exists()) {
            long size = 0;
            File[] files = file.listFiles();
            if(files == null || files.length == 0) {
                return size;
            }
            for(File f : files) {
                if(f.isDirectory()) {
                    size += getDirectorySize(f);
                }else {
                    size += f.length();
                }
            }
            return size;
        }
        return -1;
    }

    /**
     * True only for an existing directory; null gives false.
     */
    public static boolean isExistingDirectory(File directory) {
        return directory != null && directory.exists() && directory.isDirectory();
    }
}
