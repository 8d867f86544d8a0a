/*
 * Downloads zip resource packs named by a config result into the app's files directory and records
 * each pack's URL in SpManager, so an unchanged URL is not fetched again. It also resolves file
 * paths and resource identifiers for the unpacked images. downResouceZip is the entry point: it
 * compares stored values with the config through isCanDown, then calls down for the four fixed
 * packs and the sensitive-word pack. On a named thread it prunes and downloads emotion packs. The
 * path getters cache results in the static recoursMap and the identifier getters in
 * recoursIdentifierMap, and both need ChatManager.getgContext() to be set.
 */
package com.ixriza.im.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lqr.emoji.StickerManager;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.utils.DownloadManager;
import com.ixriza.im.chat.ui.utils.ZipUtils;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceManager {
    private static final String PNG = ".png";
    /**
     * Keys are the folder name joined to the file name, e.g. "avatar" + "12" gives "avatar12",
     * mapped to an absolute path. Entries are filled lazily by the path getters and never cleared
     * here.
     */
    public static HashMap<String, String> recoursMap = new HashMap<>();
    /**
     * Maps names such as "avatar_12" to the result of getIdentifier. A 0 (not found) result is
     * cached too, so a later lookup for the same name does not query Resources again.
     */
    public static HashMap<String, Integer> recoursIdentifierMap = new HashMap<>();

    public ResourceManager() {
    }


    /**
     * Each download runs asynchronously through DownloadManager. A pack's SpManager key is written
     * only after a successful unzip, so a failed pack is tried again on the next call with the
     * same config.
     */
    public void downResouceZip(final Context context, ConfigResult configBean) {
        if (configBean == null) {
            return;
        }
        final SpManager spManager = SpManager.getInstance();
        ConfigResult.ResourceConfig resourceConfig = configBean.resource != null ? configBean.resource : new ConfigResult.ResourceConfig();
        String avatarValue = spManager.getValue("avatar");
        String chatValue = spManager.getValue("chat");
        String vipValue = spManager.getValue("vip");
        String avatarThemeValue = spManager.getValue("avatarTheme");
        String sensitiveValue = spManager.getValue("sensitiveword");
        // A config without a resource field names no packs.
        if (isCanDown(avatarValue, resourceConfig.avatar)) {
            down("avatar", resourceConfig.avatar, context, null);
        }

        if (isCanDown(avatarThemeValue, resourceConfig.avatarTheme)) {
            down("avatarTheme", resourceConfig.avatarTheme, context, null);
        }

        if (isCanDown(vipValue, resourceConfig.vip)) {
            down("vip", resourceConfig.vip, context, null);
        }

        if (isCanDown(chatValue, resourceConfig.chat)) {
            down("chat", resourceConfig.chat, context, null);
        }

        final List<ConfigResult.Emotion> expressionList = configBean.expressions;
        if (expressionList != null) {
            // Runs off the calling thread. deleteEmotions first drops folders and stored URLs of
            // packs no longer listed, then every listed pack whose URL differs from the stored one
            // is downloaded.
            ThreadPool.newNamedThread("EmojiCleaner", new Runnable() {
                @Override
                public void run() {
                    deleteEmotions(expressionList);
                    for (ConfigResult.Emotion emotion : expressionList) {
                        String emotionValue = spManager.getValue(emotion.name);
                        if (isCanDown(emotionValue, emotion.url)) {
                            downloadEmotions(emotion.name, emotion.url, context, null);
                        }
                    }
                }
            }).start();

        }


        // down() invokes the callback on both success and failure, so handleSensitive runs after
        // every download outcome. When no download is needed, it initializes straight away from
        // whatever file is already on disk.
        if (isCanDown(sensitiveValue, configBean.sensitiveWord)) {
            down("sensitiveword", configBean.sensitiveWord, context, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    handleSensitive();
                    return false;
                }
            });
        } else {
            handleSensitive();
        }
    }

    /**
     * Builds "<filesDir>/sensitiveword/sensitiveword.properties", inside the folder that down()
     * unpacks the "sensitiveword" pack into.
     */
    private void handleSensitive() {
        StringBuffer sensitivebBuffer = new StringBuffer();
        sensitivebBuffer.append(unResourceZipPath());
        sensitivebBuffer.append("sensitiveword");
        sensitivebBuffer.append(File.separator);
        sensitivebBuffer.append("sensitiveword");
        sensitivebBuffer.append(".properties");
        SensitiveManager.getInstance().init(sensitivebBuffer.toString());
    }

    /**
     * True only for a non-empty new URL that differs from the stored one. For example, stored
     * "a.zip" and new "b.zip" gives true. An empty new value gives false whatever is stored, so a
     * missing config entry never triggers a download.
     */
    private boolean isCanDown(String spValue, String newValue) {
        if (TextUtils.isEmpty(newValue) || TextUtils.equals(spValue, newValue)) {
            return false;
        }
        return true;
    }

    /**
     * The folder name doubles as the SpManager key. The zip is saved in the cache directory and
     * unpacked into "<filesDir>/<folder>", after which the URL is recorded as current.
     */
    private void down(final String unizipFolderName, final String url, Context context, final Handler.Callback callback) {
        String outputFolder = context.getCacheDir().getAbsolutePath();
        final String zipFileDir = unResourceZipPath() + unizipFolderName;
        DownloadManager.get().download(url, outputFolder, new DownloadManager.OnDownloadListener() {
            @Override
            public void onSuccess(File unZipFile) {
                try {
                    // If unzipping throws, setUpdateSp is skipped and the URL stays unrecorded, so
                    // the pack is retried later. The callback below still runs.
                    ZipUtils.UnZipFolder(unZipFile, zipFileDir);
                    setUpdateSp(unizipFolderName, url);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (callback != null) {
                    callback.handleMessage(new Message());
                }

            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.handleMessage(new Message());
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }


    /**
     * Lists the subfolders of "<filesDir>/emotions" and keeps those whose names match a configured
     * emotion name. The rest are deleted and their SpManager value is set to "", so a pack listed
     * again later is downloaded anew. An empty or null list returns early and deletes nothing.
     */
    private void deleteEmotions(List<ConfigResult.Emotion> expressionList) {
        if (expressionList != null && expressionList.size() > 0) {
            String path = unResourceZipPath() + "emotions";
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    // Capacity equal to the file count with load factor 1 holds every entry
                    // without resizing.
                    Map<String, File> map = new HashMap<>(files.length, 1f);
                    for (File f : files) {
                        map.put(f.getName(), f);
                    }
                    for (ConfigResult.Emotion emotion : expressionList) {
                        map.remove(emotion.name);
                    }
                    for (Map.Entry<String, File> entry : map.entrySet()) {
                        FileUtil.deleteDir(entry.getValue());
                        setUpdateSp(entry.getKey(), "");
                    }
                }
            }
        }
    }

    /**
     * Unpacks into "emotions/<packageName>". Unlike down(), the callback runs only after a
     * successful unzip, and nothing is reported on failure.
     */
    private void downloadEmotions(final String packageName, final String url, Context context, final Handler.Callback callback) {
        String outputFolder = context.getCacheDir().getAbsolutePath();
        final String zipFolderDir = unResourceZipPath() + "emotions" + File.separator + packageName;
        // The pack name comes from the config. Any name that resolves outside the emotions folder
        // returns before downloading; for example "../x" resolves next to emotions and is skipped.
        if (!isInsideFolder(new File(unResourceZipPath() + "emotions"), new File(zipFolderDir))) {
            return;
        }
        DownloadManager.get().download(url, outputFolder, new DownloadManager.OnDownloadListener() {
            @Override
            public void onSuccess(File unZipFile) {
                try {
                    ZipUtils.UnZipFolder(unZipFile, zipFolderDir);
                    setUpdateSp(packageName, url);
                    // StickerManager is told about the folder only after the URL has been
                    // recorded.
                    StickerManager.getInstance().onNewEmotionDownloaded(zipFolderDir);
                    Log.e("onemtim-emotion", "onSuccess: " + unZipFile.getName());
                    if (callback != null) {
                        callback.handleMessage(new Message());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    private void setUpdateSp(String spKey, String url) {
        SpManager.getInstance().putStringCommit(spKey, url);
    }

    /**
     * Canonical paths resolve ".." segments. Appending the separator to the base keeps
     * "/files/emotions2" from matching base "/files/emotions". An IOException yields false, which
     * skips the target.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Ends with a separator so callers can append a folder name directly.
     */
    public static String unResourceZipPath() {
        return ChatManager.getgContext().getFilesDir().getAbsolutePath() + File.separator;
    }


    /**
     * A missing or empty cache entry is rebuilt from the names alone. The path depends only on its
     * inputs, so it stays valid before and after the pack is unpacked, and it is not checked for
     * existence.
     */
    public static String getAvatar(String fileName) {
        String key = "avatar" + fileName;
        String recoursePath = recoursMap.get(key);
        if (TextUtils.isEmpty(recoursePath)) {
            recoursePath = getRecoursPath("avatar", fileName);
            recoursMap.put(key, recoursePath);

        }
        return recoursePath;
    }

    public static String getAvatarTheme(String fileName) {
        String key = "avatarTheme" + fileName;
        String recoursePath = recoursMap.get(key);
        if (TextUtils.isEmpty(recoursePath)) {
            recoursePath = getRecoursPath("avatarTheme", fileName);
            recoursMap.put(key, recoursePath);
        }
        return recoursePath;
    }

    public static String getVipNumber(String fileName) {
        String key = "vip" + fileName;
        String recoursePath = recoursMap.get(key);
        if (TextUtils.isEmpty(recoursePath)) {
            recoursePath = getRecoursPath("vip", fileName);
            recoursMap.put(key, recoursePath);
        }
        return recoursePath;
    }

    public static String getChat(String fileName) {
        String key = "chat" + fileName;
        String recoursePath = recoursMap.get(key);
        if (TextUtils.isEmpty(recoursePath)) {
            recoursePath = getRecoursPath("chat", fileName);
            recoursMap.put(key, recoursePath);
        }
        return recoursePath;
    }


    /**
     * Appends ".png" unless already present: "12" gives "<filesDir>/avatar/12.png", while "12.png"
     * stays as is. An empty fileName returns the folder path with a trailing separator.
     */
    private static String getRecoursPath(String folder, String fileName) {
        StringBuffer sensitivebBuffer = new StringBuffer();
        sensitivebBuffer.append(unResourceZipPath());
        sensitivebBuffer.append(folder);
        sensitivebBuffer.append(File.separator);
        sensitivebBuffer.append(fileName);
        if (TextUtils.isEmpty(fileName)) {
            return sensitivebBuffer.toString();
        }
        if (!fileName.endsWith(PNG)) {
            sensitivebBuffer.append(PNG);
        }
        return sensitivebBuffer.toString();
    }

    /**
     * Always appends the nine-patch suffix, e.g. "left" gives "<filesDir>/chat/left.9.png".
     */
    private static String getRecours9Path(String folder, String fileName) {
        StringBuffer sensitivebBuffer = new StringBuffer();
        sensitivebBuffer.append(unResourceZipPath());
        sensitivebBuffer.append(folder);
        sensitivebBuffer.append(File.separator);
        sensitivebBuffer.append(fileName);
        sensitivebBuffer.append(".9.png");
        return sensitivebBuffer.toString();
    }


    /**
     * Looks up mipmap "avatar_<fileName>" in the app's own package. Any throwable returns -1,
     * which is not cached and differs from the 0 that getIdentifier gives for a missing name.
     */
    public static int getAvatarIdentifier(String fileName) {
        try {
            String avatarName = "avatar_" + fileName;
            Integer avatarId = recoursIdentifierMap.get(avatarName);
            if (avatarId == null) {
                avatarId = ChatManager.getgContext().getResources().getIdentifier(avatarName, "mipmap", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(avatarName, avatarId);
            }
            return avatarId;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
    }

    public static int getVipIdentifier(String fileName) {
        try {
            String avatarName = "vip_number_" + fileName;
            Integer avatarId = recoursIdentifierMap.get(avatarName);
            if (avatarId == null) {
                avatarId = ChatManager.getgContext().getResources().getIdentifier(avatarName, "mipmap", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(avatarName, avatarId);
            }
            return avatarId;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
    }


    public static int getAvatarThemeIdentifier(String fileName) {
        try {
            String avatarName = "avatar_theme_" + fileName;
            Integer avatarId = recoursIdentifierMap.get(avatarName);
            if (avatarId == null) {
                avatarId = ChatManager.getgContext().getResources().getIdentifier(avatarName, "mipmap", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(avatarName, avatarId);
            }
            return avatarId;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
    }


    /**
     * Unlike the other identifier getters, this one searches the drawable type, using the
     * "chat_bubble_" prefix.
     */
    public static int getChatIdentifier(String fileName) {
        try {
            String avatarName = "chat_bubble_" + fileName;
            Integer avatarId = recoursIdentifierMap.get(avatarName);
            if (avatarId == null) {
                avatarId = ChatManager.getgContext().getResources().getIdentifier(avatarName, "drawable", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(avatarName, avatarId);
            }
            return avatarId;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
    }
}
