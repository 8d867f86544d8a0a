/*
 * All state is static and shared. init stores the activity, callback and dirs;
 * executeUpdateWorkflow asks the server and keeps the answer in updateInfo. A patch answer sends
 * downloadAndUnzip to the single worker, which fills a "_new" sibling of the patch dir and leaves
 * the live dir alone until renamePatchDir swaps it in and records the version that the next check
 * sends. Failures keep their code so retryOrResume knows which step to repeat, and every result,
 * progress update and report is posted through mainHandler.
 */
package com.ixriza.sdk.component.updater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.updater.internal.UpdateApiService;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.IOUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;

/**
 * The game's update workflow: asks the update server about the game's version, downloads the
 * patch it names and unzips it beside the patch dir; renamePatchDir then puts it in place. Also
 * finds the expansion (OBB) file in the app's OBB dir and unzips it. Downloads and unzips run on
 * one worker thread; the callback is called on the main thread.
 */
public class IxriZaUpdater {

    /** onProgress codes. */
    public static final int PROGRESS_DOWNLOAD = 1;
    public static final int PROGRESS_UNZIP = 2;
    /** onResult codes. */
    public static final int RESULT_NO_UPDATE = 0;
    public static final int RESULT_PATCH_READY = 1;
    public static final int RESULT_NEED_APP_UPDATE = 2;
    public static final int RESULT_OBB_READY = 3;
    /**
     * Codes 10 and up are failures; only the ones from the patch workflow are kept in lastFailure.
     */
    public static final int RESULT_INFO_FAILED = 10;
    public static final int RESULT_DOWNLOAD_FAILED = 11;
    public static final int RESULT_UNZIP_FAILED = 12;
    public static final int RESULT_OBB_MISSING = 13;
    /** onReport codes: the workflow's steps as they start or end. */
    public static final int REPORT_CHECK_START = 1;
    public static final int REPORT_DOWNLOAD_START = 2;
    public static final int REPORT_DOWNLOAD_DONE = 3;
    public static final int REPORT_UNZIP_DONE = 4;

    /**
     * SharedPreferences file that records the patch in place and the game version it was made for.
     */
    private static final String PREFS = "ixriza_updater";
    private static final String KEY_PATCH_VERSION = "patchVersion";
    private static final String KEY_PATCH_GAME_VERSION = "patchGameVersion";

    /**
     * A single thread, so patch downloads and OBB unzips run one at a time in the order they were
     * queued.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept for later calls, which take their dirs, package name and intents from it.
     */
    private static Activity activity;
    private static UpdateCallback callback;
    private static File obbUnzipDir;
    private static File patchDir;
    private static String gameVersion = "";
    /**
     * The last server answer, shared by the HTTP callback, the worker and renamePatchDir.
     */
    private static UpdateInfo updateInfo;
    /** The result code of the last failure, for retryOrResume; 0 when nothing failed. */
    private static int lastFailure;

    /**
     * Empty dirs take defaults: the patch goes to files/patch, and the OBB is not unzipped.
     */
    public static void init(Activity activity, String unzipObbDir, String unzipPatchDir, UpdateCallback callback) {
        IxriZaUpdater.activity = activity;
        IxriZaUpdater.callback = callback;
        // With no OBB dir, the OBB is reported ready without being unzipped.
        obbUnzipDir = TextUtils.isEmpty(unzipObbDir) ? null : new File(unzipObbDir);
        // activity must not be null here, because the default dir comes from its files dir.
        patchDir = TextUtils.isEmpty(unzipPatchDir) ? new File(activity.getFilesDir(), "patch") : new File(unzipPatchDir);
    }

    /** Whether the main expansion file of this app version is in the app's OBB dir. */
    public static boolean checkOBB(Activity activity) {
        // Also false when there is no activity, e.g. getObbFilePath before init.
        return activity != null && obbFile(activity).isFile();
    }

    /** The main expansion file's path, "" when it is not there. */
    public static String getObbFilePath() {
        return checkOBB(activity) ? obbFile(activity).getAbsolutePath() : "";
    }

    /**
     * Unzips the expansion file into the OBB dir given at init (when one was) and answers
     * RESULT_OBB_READY; with no expansion file, RESULT_OBB_MISSING (this build has no Play
     * expansion downloader).
     */
    public static void checkAndDownloadOBB() {
        // The missing case skips the worker but is still posted to the main thread.
        if (!checkOBB(activity)) {
            result(RESULT_OBB_MISSING, null);
            return;
        }
        final File obb = obbFile(activity);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // This unzip failure goes through result, not fail, so retryOrResume does not
                // repeat it.
                if (obbUnzipDir != null && !unzip(obb, obbUnzipDir)) {
                    result(RESULT_UNZIP_FAILED, null);
                    return;
                }
                Map<String, Object> extra = new HashMap<>();
                extra.put("obbPath", obb.getAbsolutePath());
                result(RESULT_OBB_READY, extra);
            }
        });
    }

    private static File obbFile(Context context) {
        // Stays 0 when the package lookup fails, which gives the name main.0.<package>.obb.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        // No OBB dir is given while the shared storage is not mounted: its usual place then.
        File dir = context.getObbDir() != null ? context.getObbDir()
                : new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        return new File(dir, "main." + versionCode + "." + context.getPackageName() + ".obb");
    }

    /**
     * Asks the server about the game's version (the app's version when empty) and the patch in
     * place, then downloads and unzips the patch it names.
     */
    public static void executeUpdateWorkflow(String version) {
        // Kept in the static field so that retryOrResume and renamePatchDir use the same version.
        gameVersion = TextUtils.isEmpty(version) ? IxriZaCore.getAppVersion() : version;
        // A new run forgets any earlier failure.
        lastFailure = 0;
        report(REPORT_CHECK_START);
        final Map<String, Object> params = new HashMap<>();
        params.put("gameVersion", gameVersion);
        // "" when no patch is in place or the patch was made for another game version, so the
        // server sees no patch.
        params.put("patchVersion", installedPatchVersion());
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.SDK_COMMON), UpdateApiService.class)
                        .getUpdateInfo(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
                // Stored before the callback, so getUpdateResult already returns it inside
                // onUpdateInfo.
                updateInfo = new Gson().fromJson(data, UpdateInfo.class);
                if (callback != null) {
                    callback.onUpdateInfo(updateInfo);
                }
                onUpdateInfo();
            }

            @Override
            protected void onFailed(Throwable throwable) {
                // Recorded so that retryOrResume repeats the request rather than the download.
                fail(RESULT_INFO_FAILED);
            }
        });
    }

    private static void onUpdateInfo() {
        // An app-store answer wins over any patch URL; a patch answer with an empty URL counts as
        // no update.
        if (updateInfo.getUpdateType() == UpdateInfo.TYPE_APP_STORE) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("gameVersion", updateInfo.getGameVersion());
            result(RESULT_NEED_APP_UPDATE, extra);
        } else if (updateInfo.getUpdateType() == UpdateInfo.TYPE_PATCH && !TextUtils.isEmpty(updateInfo.getPatchUrl())) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads updateInfo when the worker reaches this task, so a newer answer stored
                    // in the meantime is the one downloaded.
                    downloadAndUnzip(updateInfo);
                }
            });
        } else {
            result(RESULT_NO_UPDATE, null);
        }
    }

    private static void downloadAndUnzip(UpdateInfo info) {
        // Named by patch version in the cache dir, and deleted on every path once the download has
        // run.
        File zip = new File(activity.getCacheDir(), "patch-" + info.getPatchVersion() + ".zip");
        report(REPORT_DOWNLOAD_START);
        if (!download(info, zip)) {
            zip.delete();
            fail(RESULT_DOWNLOAD_FAILED);
            return;
        }
        report(REPORT_DOWNLOAD_DONE);
        File unzipped = newPatchDir();
        // Clears what an earlier attempt left behind, so old files cannot mix into the new patch.
        deleteRecursively(unzipped);
        boolean unzippedOk = unzip(zip, unzipped);
        // The zip is no longer needed once unzip has run, whether or not it succeeded.
        zip.delete();
        if (!unzippedOk) {
            // A half-filled dir is removed, so renamePatchDir never finds a broken patch.
            deleteRecursively(unzipped);
            fail(RESULT_UNZIP_FAILED);
            return;
        }
        report(REPORT_UNZIP_DONE);
        Map<String, Object> extra = new HashMap<>();
        extra.put("patchVersion", info.getPatchVersion());
        extra.put("patchPath", unzipped.getAbsolutePath());
        // The live patch dir stays untouched until renamePatchDir is called.
        result(RESULT_PATCH_READY, extra);
    }

    /** Downloads the patch, with progress, and checks its MD5 when the server gave one. */
    private static boolean download(UpdateInfo info, File zip) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(info.getPatchUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the size is unknown, and the server's patch size is
            // then used; with neither, total stays 0 or below.
            final long total = connection.getContentLength() > 0 ? connection.getContentLength() : info.getPatchSize();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = connection.getInputStream();
            // Every byte is hashed as it is written, so the file needs no second pass.
            out = new DigestOutputStream(new FileOutputStream(zip), md5);
            IOUtil.copy(in, out, new IOUtil.CopyListener() {
                private long lastPercent = -1;

                @Override
                public void onCopy(int size, long done) {
                    // Posts only when the whole percent changes, e.g. once per 1% of a 50 MB
                    // patch; an unknown total gives -1 every time, so only the first chunk posts.
                    long percent = total > 0 ? done * 100 / total : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(PROGRESS_DOWNLOAD, total, done);
                    }
                }
            });
            // %032x keeps leading zeros, so the text always has the 32 hex digits of an MD5.
            String digest = String.format("%032x", new BigInteger(1, md5.digest()));
            // With no MD5 from the server, any download that completes is accepted.
            return TextUtils.isEmpty(info.getPatchMd5()) || info.getPatchMd5().equalsIgnoreCase(digest);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
            // Any error while connecting, copying or hashing counts as a failed download.
            return false;
        } finally {
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Unzips into dir, with progress in bytes of the zip read; false when the zip is bad. */
    private static boolean unzip(File zip, File dir) {
        ZipInputStream in = null;
        try {
            // The trailing separator stops a sibling such as "patch_new2" from passing as inside
            // "patch_new".
            String root = dir.getCanonicalPath() + File.separator;
            long total = zip.length();
            FileInputStream file = new FileInputStream(zip);
            in = new ZipInputStream(file);
            int entries = 0;
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve "..", so an entry such as "../x" that lands outside dir
                // aborts the whole unzip.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent dirs are made here because a zip need not list a directory entry
                    // before its files.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        IOUtil.copy(in, out);
                    } finally {
                        IOUtil.closeQuietly(out);
                    }
                }
                entries++;
                // Progress is the read position in the compressed file, taken through the shared
                // FileInputStream, measured against the zip's length.
                progress(PROGRESS_UNZIP, total, file.getChannel().position());
            }
            // A zip with no entries counts as a failure.
            return entries > 0;
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
            return false;
        } finally {
            // Closing the ZipInputStream also closes the FileInputStream under it.
            IOUtil.closeQuietly(in);
        }
    }

    public static UpdateInfo getUpdateResult() {
        return updateInfo;
    }

    /** The patch dir that the game reads, "" before init. */
    public static String getPatchFilePath() {
        return patchDir == null ? "" : patchDir.getAbsolutePath();
    }

    /** Runs the failed step again: the update info request, or the patch download and unzip. */
    public static void retryOrResume() {
        // When no info was ever received, the whole workflow runs again with the same game
        // version, even without a failure.
        if (lastFailure == RESULT_INFO_FAILED || updateInfo == null) {
            executeUpdateWorkflow(gameVersion);
        } else if (lastFailure != 0) {
            // Cleared first; a new failure sets it again through fail.
            lastFailure = 0;
            // Repeats the step chosen from the stored answer, so a failed download or unzip starts
            // over from the download.
            onUpdateInfo();
        }
    }

    /**
     * Puts the unzipped patch in place of the patch dir and keeps its version, so the next check
     * asks from it. False when there is no unzipped patch or the rename fails.
     */
    public static boolean renamePatchDir() {
        File unzipped = newPatchDir();
        // The null check on unzipped also covers a missing patchDir.
        if (unzipped == null || !unzipped.isDirectory() || updateInfo == null) {
            return false;
        }
        // The old patch is deleted first so that its name is free for the rename.
        deleteRecursively(patchDir);
        if (!unzipped.renameTo(patchDir)) {
            return false;
        }
        // The version is saved only after a successful rename, together with the game version, so
        // installedPatchVersion ignores it after a game update.
        prefs().edit().putString(KEY_PATCH_VERSION, updateInfo.getPatchVersion())
                .putString(KEY_PATCH_GAME_VERSION, gameVersion).apply();
        return true;
    }

    public static void skipToAppStore() {
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // A market: link works only when some app handles it; otherwise the store's web page is
        // opened.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        openView(intent);
    }

    /** Opens the server config's support page in the browser. */
    public static void openH5Support() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        // A missing server config and a missing URL both end in the logged error below.
        String url = serverConfig == null ? null : serverConfig.getSupportH5Url();
        if (activity == null || TextUtils.isEmpty(url)) {
            IxriZaLogger.logError(new IllegalStateException("no support page"));
            return;
        }
        openView(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void exit() {
        AppUtil.exit();
    }

    private static void openView(Intent intent) {
        try {
            // Errors such as there being no app to handle the intent are logged, not thrown.
            activity.startActivity(intent);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    /** The patch version in place, "" when it belongs to another game version. */
    private static String installedPatchVersion() {
        SharedPreferences prefs = prefs();
        // Example: a patch saved for game version "1.2" gives "" once gameVersion is "1.3", and it
        // also gives "" when the patch dir is gone.
        return gameVersion.equals(prefs.getString(KEY_PATCH_GAME_VERSION, ""))
                && patchDir != null && patchDir.isDirectory() ? prefs.getString(KEY_PATCH_VERSION, "") : "";
    }

    private static File newPatchDir() {
        // Example: ".../files/patch" gives ".../files/patch_new".
        return patchDir == null ? null : new File(patchDir.getPath() + "_new");
    }

    private static SharedPreferences prefs() {
        return IxriZaCore.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Depth first, so each directory is already empty when it is deleted; a missing file does
     * nothing.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void fail(int code) {
        // Stored before posting, so retryOrResume sees it even before the callback runs.
        lastFailure = code;
        result(code, null);
    }

    private static void result(final int code, final Map<String, Object> extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // callback is read when the post runs, and a null extra becomes an empty map,
                    // so onResult never gets null.
                    callback.onResult(code, extra == null ? new HashMap<String, Object>() : extra);
                }
            }
        });
    }

    private static void progress(final int code, final long total, final long done) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // total may be 0 or below when the download size is unknown.
                    callback.onProgress(code, total, done);
                }
            }
        });
    }

    /**
     * Posted through the same handler as results, so reports and results reach the callback in the
     * order they were sent.
     */
    private static void report(final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onReport(code);
                }
            }
        });
    }
}
