/*
 * Records, uploads, downloads, caches and plays short voice messages through a process-wide
 * singleton. The singleton owns one MsgVoiceAudioHelper, the proximity sensor and the audio
 * routing. Recordings are written under files/voice/local/ with names that begin with "local".
 * After an upload, an empty marker file at local/<fileId>/<name> links the server file id back to
 * that recording. play routes by id: local names play directly, and server ids play the linked
 * recording when a marker exists, otherwise the remote cache file, downloading it first if
 * missing; DownloadManager task events reach listeners kept per id in pendingCallbacks, and
 * pendingId lets a finished download start playback only while it is still the requested voice.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.permission.PermissionUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.voice.msgvoice.download.DownloadManager;
import com.ixriza.sdk.voice.msgvoice.download.DownloadTask;
import com.ixriza.sdk.voice.msgvoice.download.VoiceFileTypeHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements SensorEventListener so the instance can register itself for proximity readings while
 * a voice plays.
 */
public class MsgVoiceManager implements SensorEventListener {
    /**
     * Passed to the audio helper as its maximum recording duration.
     */
    private static final int AUDIO_ID = 60500;
    /**
     * Prefix of every recording name made by beginRecord and the name of the local subdirectory;
     * ids starting with it are treated as local recordings throughout.
     */
    private static final String LOCAL_PREFIX = "local";
    /**
     * These directory paths are static, built lazily on first use from the application files
     * directory, and then kept for the life of the process.
     */
    private static String voiceDir;

    private static String localDir;
    private static String remoteDir;

    /**
     * Result codes of playFile. playRemote starts a download only on RESULT_FILE_MISSING, so a
     * failed play of an existing file returns false without downloading.
     */
    private static final int RESULT_SUCCESS=1;
    private static final int RESULT_FILE_MISSING =  -101;
    private static final int RESULT_PLAY_FAILED = -102;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile MsgVoiceManager instance;
    private Handler mainHandler;
    /**
     * Last id passed to play; set to an empty string, not null, when playback stops.
     */
    private String playingId;
    /**
     * Id of a remote voice whose download was started by play and should begin playing when it
     * completes; null when none. While it is set, isBusy is true.
     */
    private String pendingId;
    /**
     * Name of the recording in progress, null when none; handed back by stopRecord.
     */
    private String recordName;
    private volatile MsgVoiceCallback.OnCaptureListener captureListener;
    private volatile MsgVoiceCallback.OnProgressListener progressListener;
    /**
     * Re-read from IxriZaCore before each recording and each playback, so a callback registered
     * after this singleton was built is still used.
     */
    private GameBgmCallback gameBgmCallback = IxriZaCore.getGameBgmCallback();

    /**
     * Double-checked locking: only the first callers take the lock, and the second check inside it
     * lets only one construction happen.
     */
    public static MsgVoiceManager getInstance(){
        if(instance==null){
            synchronized (MsgVoiceManager.class){
                if(instance==null){
                    instance = new MsgVoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * IxriZaCore's application context must already be available at the first getInstance call,
     * because the sensor and audio services are looked up here. audioHelper and audioEventListener
     * are field initializers, which Java runs before this body, so they are set when used below.
     * Registering downloadListener is what routes DownloadManager task events into
     * onDownloadTaskUpdate.
     */
    private MsgVoiceManager(){
        this.mainHandler= new Handler(Looper.getMainLooper());
        this.audioHelper.setMaxDuration(AUDIO_ID);
        this.audioHelper.setOnEventListener(this.audioEventListener);
        this.sensorManager = (SensorManager) IxriZaCore.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.audioManager = (AudioManager)IxriZaCore.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        DownloadManager.getInstance().addOnTaskEventListener(this.downloadListener);
    }

    private String getVoiceDir() {
        if(null == voiceDir) {
            Context context = IxriZaCore.getApplicationContext();
            File file = context.getFilesDir();
            // Gives <filesDir>/voice/ with a trailing separator, so children are appended by plain
            // concatenation.
            voiceDir = file.getAbsolutePath() + File.separator + "voice" + File.separator;
        }
        return voiceDir;
    }

    private String getLocalDir() {
        if(null == localDir) {
            localDir = getVoiceDir() + LOCAL_PREFIX + File.separator;
        }
        return localDir;
    }

    /**
     * Maps a recording name to local/<name>.amr. Returns null for a null name or when the resolved
     * path leaves the local directory; for example, a name of "../remote/x" canonicalises to
     * voice/remote/x.amr and is rejected.
     */
    private String getLocalFilePath(String fileName) {
        if(null == fileName) {
            return null;
        }
        String path = getLocalDir() + fileName + ".amr";
        return isInsideDir(getLocalDir(), path) ? path : null;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Appending the separator to the base keeps a sibling such as voice/localX from matching
     * voice/local. The directory itself does not count as inside itself, and an IOException from
     * canonicalisation yields false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    private String getRemoteDir() {
        if(null == remoteDir) {
            remoteDir = getVoiceDir() + "remote" + File.separator;
        }
        return remoteDir;
    }

    /**
     * Public so callers can locate downloaded files. Unlike getLocalFilePath there is no null
     * guard, so a null name is concatenated as the text "null".
     */
    public String getRemoteFilePath(String fileName) {
        String path = getRemoteDir() + fileName + ".amr";
        return isInsideDir(getRemoteDir(), path) ? path : null;
    }

    /**
     * Stops current playback and cancels the download that play queued for pendingId, so a new
     * play request replaces both. Called at the start of every playFile.
     */
    private void resetPending() {
        if(isBusy()) {
            stopPlay();
        }
        if(this.pendingId != null) {
            DownloadManager.getInstance().cancelTask(this.pendingId);
            this.pendingId = null;
        }
    }

    /**
     * Requests RECORD_AUDIO first when it is missing; recording then starts from the permission
     * callback, and a denial reports onFailed(1). The boolean from beginRecord is dropped, so a
     * failed start produces no callback from this method.
     */
    public void startRecord(final MsgVoiceCallback.OnCaptureListener callback) {
        if(!PermissionUtil.isPermissionGranted(IxriZaCore.getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            PermissionManager.getInstance(IxriZaCore.getApplicationContext()).request(permissions, new OnPermissionResultListener() {
                @Override
                public void onGranted() {

                    MsgVoiceManager.this.beginRecord(callback);
                }
                @Override
                public void onDenied(List<String> perms) {
                    if(null != callback) {
                        callback.onFailed(1);
                    }
                }
            });
            return;
        }
        this.beginRecord(callback);
    }

    /**
     * A recording already running is cancelled, which deletes its file, before the new one starts.
     * The name joins the prefix, the current time in milliseconds and a random UUID, so it always
     * starts with "local". On success the game music is paused and recordStartTime is set; on
     * failure the name is cleared and the music resumed.
     */
    private boolean beginRecord(MsgVoiceCallback.OnCaptureListener callback) {
        boolean success;
        this.gameBgmCallback = IxriZaCore.getGameBgmCallback();
        if(this.isRecording()) {
            this.cancelRecord();
        }
        File dir = new File(getLocalDir());
        // mkdirs also creates voice/ when that is missing.
        if(!dir.exists()) {
            dir.mkdirs();
        }
        this.recordName = LOCAL_PREFIX + System.currentTimeMillis() + UUID.randomUUID();
        this.captureListener =callback;
        String fileName = this.getLocalFilePath(this.recordName);
        success = this.audioHelper.startRecord(fileName, this.captureListener);
        if(success) {
            this.recordStartTime =System.currentTimeMillis();
            if(this.gameBgmCallback!=null){
                this.gameBgmCallback.onPause();
            }
        }else{
            this.recordName =null;
            if(this.gameBgmCallback!=null){
                this.gameBgmCallback.onResume();
            }
        }
        return success;
    }

    /**
     * Returns the finished recording's name, or null if nothing was recording, for later
     * uploadVoice or play. The listener is cleared before stopping, so an onRecordStop the helper
     * reports afterwards sends no final progress to it.
     */
    public String stopRecord() {
        String name;
        this.captureListener=null;
        this.audioHelper.stopRecord();
        name = this.recordName;
        this.recordName = null;
        return name;
    }

    /**
     * Like stopRecord, but deletes the recorded file and returns nothing.
     */
    public void cancelRecord() {
        this.captureListener=null;
        this.audioHelper.stopRecord();
        if(!TextUtils.isEmpty(this.recordName)) {
            VoiceFileUtils.deleteFile(this.getLocalFilePath(this.recordName));
        }
        this.recordName = null;
    }

    /**
     * id must be a recording name as returned by stopRecord. A name that maps to no existing file
     * reports onComplete(false, id, null) at once.
     */
    public void uploadVoice(String id, MsgVoiceCallback.OnCompleteListener listener) {
        String fileName=this.getLocalFilePath(id);
        if(fileName != null && VoiceFileUtils.fileExists(fileName)) {
            this.uploadFile(new File(fileName), id, listener);
        }else {
            if(null != listener) {
                listener.onComplete(false, id, null);
            }
        }
    }


    /**
     * The marker is made only when a listener was given. On success an empty file named after the
     * recording is placed at local/<fileId>/<name>, which findSingleCachedFile later uses to play
     * the local copy for that server id. It is created only if the directory did not exist yet and
     * resolves inside local/. Upload failures report (false, name, null).
     */
    private void uploadFile(final File file, final String name, final MsgVoiceCallback.OnCompleteListener listener) {
        MsgVoiceAudioUploadUtil.upload(file, new MsgVoiceAudioUploadUtil.UploadFileHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUploadSuccess(String fileId) {
                if(null != listener) {
                    File newDir = new File(MsgVoiceManager.this.getLocalDir() + fileId);
                    if(!newDir.exists() && isInsideDir(MsgVoiceManager.this.getLocalDir(), newDir.getPath())) {
                        newDir.mkdirs();
                        File newFile = new File(newDir.getPath() + File.separator + name);
                        try {
                            // A failure to create the marker is only logged; the upload is still
                            // reported as successful.
                            newFile.createNewFile();
                        }catch (Exception e) {
                            IxriZaLogger.logError(e);
                        }
                    }
                    listener.onComplete(true, name, fileId);
                }
            }

            @Override
            public void onUploadFailed(Throwable error) {
                if(null != listener) {
                    listener.onComplete(false, name, null);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Builds a signed download URL for a file id from the app id, the app key and the current
     * time; downloadVoice repeats the same signing.
     */
    private String buildDownloadUrl(String fileId) {
        String appId = IxriZaCore.getGameAppId();
        String appKey = IxriZaCore.getGameAppKey();
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        String api = "/file/download";
        String params = ("appid=" + (appId != null ? appId : "")) +
                "&timestamp=" +
                timeStr;
        // Signature is the md5 of "appid=<id>&timestamp=<ms>" followed by the app key, so a
        // missing id or key is signed as an empty string.
        String sign = VoiceFileUtils.md5(params + (appKey != null ? appKey : ""));
        // The query carries appid, timestamp, fileid and sign, for example
        // <base>/file/download?appid=A&timestamp=T&fileid=F&sign=S.
        String url = SdkHttpUrlManager.getBaseUrl("voice") + api + "?" + params + "&fileid=" + fileId + "&sign=" + sign;
        return url;
    }

    public boolean isRecording() {
        return this.audioHelper.isRecording();
    }

    public String getPlayingId() {
        return this.playingId;
    }

    /**
     * Returns false for an empty id. True means playback started or, for a remote id, that a
     * download was queued to play on completion. playingId is set before the outcome is known.
     */
    public boolean play(String id, MsgVoiceCallback.OnProgressListener callback) {
        if (!TextUtils.isEmpty(id)) {
            this.playingId=id;
            if(id.startsWith(LOCAL_PREFIX)) {
                return this.playLocal(id, callback);
            }
            // A server id of a voice uploaded from this device resolves to the original recording
            // name through its marker directory.
            String localFile = this.findSingleCachedFile(id);
            if(!TextUtils.isEmpty(localFile)) {
                return this.playLocal(localFile, callback);
            }
            return this.playRemote(id, callback);
        }
        return false;
    }

    /**
     * Looks for local/<id>/ holding exactly one entry and returns that entry's name. Zero or
     * several entries, a missing directory or a path outside local/ all give null.
     */
    private String findSingleCachedFile(String id) {
        File dir = new File(this.getLocalDir() + id);
        if(isInsideDir(this.getLocalDir(), dir.getPath()) && dir.exists()) {
            File[] files = dir.listFiles();
            if(files != null && files.length == 1) {
                return files[0].getName();
            }
        }
        return null;
    }

    /**
     * id here is a recording name. A name that escapes local/ gives a null path, which fileExists
     * reports as missing, so the result is false.
     */
    private boolean playLocal(String id, MsgVoiceCallback.OnProgressListener listener) {
        return this.playFile(this.getLocalFilePath(id), listener) == RESULT_SUCCESS;
    }

    /**
     * A missing cache file starts a download with downloadCompleteListener. pendingId and the
     * listener are set after playFile's resetPending has already run, so they survive until the
     * download finishes.
     */
    private boolean playRemote(String id, MsgVoiceCallback.OnProgressListener listener) {
        int ret = this.playFile(this.getRemoteFilePath(id), listener);
        if(ret == RESULT_SUCCESS) {
            return true;
        }else if(ret == RESULT_FILE_MISSING) {
            if(this.downloadVoice(id, this.downloadCompleteListener)) {
                this.progressListener = listener;
                this.pendingId = id;
                return true;
            }
        }
        return false;
    }

    /**
     * resetPending runs even when the file is missing, so any current playback stops. The listener
     * is stored before play so progress events from the start reach it.
     */
    private int playFile(String path, MsgVoiceCallback.OnProgressListener listener) {
        boolean success;
        this.resetPending();
        if(!VoiceFileUtils.fileExists(path)) {
            return RESULT_FILE_MISSING;
        }
        this.progressListener = listener;
        this.gameBgmCallback = IxriZaCore.getGameBgmCallback();
        success = this.audioHelper.play(path);
        if(success) {
            return RESULT_SUCCESS;
        }
        return RESULT_PLAY_FAILED;
    }

    /**
     * Returns true when the file is already cached or a request was sent, and false for a null id
     * or a path outside remote/. A cached file is reported through the main handler with the id as
     * both name and file id. Otherwise the API is asked for the file's URL and a DownloadTask is
     * queued; its events then arrive through downloadListener in onDownloadTaskUpdate.
     */
    public boolean downloadVoice(final String id, final MsgVoiceCallback.OnCompleteListener listener) {
        if(null == id) {
            return false;
        }
        String remotePath = this.getRemoteFilePath(id);
        if(null == remotePath) {
            return false;
        }
        File file = new File(remotePath);
        if(file.exists()) {
            if(null != listener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(true, id, id);
                    }});
            }
            return true;
        }
        // Registered before the request is sent, so the listener is in place by the time the
        // queued task reports events.
        this.addPendingListener(id, listener);
        String appId = IxriZaCore.getGameAppId();
        String appKey = IxriZaCore.getGameAppKey();
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        String params = ("appid=" + (appId!=null?appId:"")) +
                "&timestamp=" +
                timeStr;
        // Same signing as buildDownloadUrl: md5 of the query text followed by the app key.
        String sign = VoiceFileUtils.md5(params + (appKey != null ? appKey : ""));
        Observable<SdkHttpResult> observable = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("voice"), MsgVoiceApiService.class)
                .download(appId, timeStr, id, sign);

        IxriZaHttp.execute(observable,new SdkHttpResultObserver() {
            @Override
            public void onSuccess(String result) {
                String url = null;
                try {
                    JSONObject object = new JSONObject(result);
                    url = object.getString("url");
                }catch (Exception e) {
                    IxriZaLogger.logError(e);
                }
                // With no url in the response, no task is queued and no callback is made from
                // here.
                if(!TextUtils.isEmpty(url)) {
                    DownloadTask task = VoiceFileTypeHelper.createTask(id,url);
                    DownloadManager.getInstance().addTask(task);
                }
            }
            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                // Only this listener is removed, under the same lock as onDownloadTaskUpdate, so
                // other callers waiting on the same id stay registered. The id's entry goes once
                // its list is empty.
                synchronized (MsgVoiceManager.this) {
                    List<MsgVoiceCallback.OnCompleteListener> listeners = pendingCallbacks.get(id);
                    if(listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
                        pendingCallbacks.remove(id);
                    }
                }
                if(null != listener) {
                    // Failure passes null as the name and the id as the file id, the same shape as
                    // failures in onDownloadTaskUpdate.
                    listener.onComplete(false, null, id);
                }
            }
        });

        return true;
    }

    /**
     * Clearing the listener first means that, if the helper reports onPlayStop afterwards, no
     * final (-1, -1) progress reaches it.
     */
    public void stopPlay() {
        this.progressListener = null;
        this.audioHelper.stopPlay();
    }

    /**
     * True while a download queued by play is pending or audio is playing.
     */
    public boolean isBusy() {
        return this.pendingId != null || this.audioHelper.isPlaying();
    }

    /**
     * Only ids with the local prefix are checked, against local/<id>.amr; any other id gives
     * false.
     */
    public boolean isVoiceCached(String id) {
        if(!TextUtils.isEmpty(id)) {
            String path = null;
            if(id.startsWith(LOCAL_PREFIX)) {
                path = this.getLocalFilePath(id);
            }
            if(!TextUtils.isEmpty(path)) {
                return VoiceFileUtils.fileExists(path);
            }
        }
        return false;
    }

    /**
     * Local names resolve in local/ and others in remote/. The helper's value is integer-divided
     * by 1000, so 2500 becomes 2. Empty ids and paths outside the directories give 0.
     */
    public int getVoiceDuration(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        String path;
        if(id.startsWith(LOCAL_PREFIX)) {
            path = this.getLocalFilePath(id);
        }else {
            path = this.getRemoteFilePath(id);
        }
        if(null == path) {
            return 0;
        }
        return this.audioHelper.getDuration(path) / 1000;
    }

    private MsgVoiceAudioHelper audioHelper = new MsgVoiceAudioHelper();
    private MsgVoiceAudioHelper.OnEventListener audioEventListener = new MsgVoiceAudioHelper.OnEventListener() {
        @Override
        public void onRecordUpdateMicState(float db) {
            if (MsgVoiceManager.this.captureListener != null) {
                long time = System.currentTimeMillis() - MsgVoiceManager.this.recordStartTime;
                try {
                    MsgVoiceManager.this.captureListener.onProgress(db, (int)time);
                }catch (Throwable e) {
                    IxriZaLogger.logError(e);
                }
            }
        }

        @Override
        public void onRecordStop() {
            if (MsgVoiceManager.this.captureListener != null) {
                long time = System.currentTimeMillis() - MsgVoiceManager.this.recordStartTime;
                try {
                    MsgVoiceManager.this.captureListener.onProgress(-1, (int)time);
                }catch (Throwable e) {
                    IxriZaLogger.logError(e);
                }
            }
            if(MsgVoiceManager.this.gameBgmCallback!=null){
                MsgVoiceManager.this.gameBgmCallback.onResume();
            }
        }

        @Override
        public void onRecordAutoStop() {
            if (MsgVoiceManager.this.captureListener != null) {
                long time = System.currentTimeMillis() - MsgVoiceManager.this.recordStartTime;
                MsgVoiceManager.this.captureListener.onCaptureAutoStop(MsgVoiceManager.this.recordName, (int)time);
            }
            if(MsgVoiceManager.this.gameBgmCallback!=null){
                MsgVoiceManager.this.gameBgmCallback.onResume();
            }
        }

        @Override
        public void onPlayStart() {
            // The proximity sensor is followed while a voice plays (the phone at the ear: earpiece).
            sensorManager.registerListener(MsgVoiceManager.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            if(MsgVoiceManager.this.gameBgmCallback!=null){
                MsgVoiceManager.this.gameBgmCallback.onPause();
            }
        }

        @Override
        public void onPlayStop() {
            playingId="";
            sensorManager.unregisterListener(MsgVoiceManager.this);
            if (MsgVoiceManager.this.progressListener != null) {
                // The pair (-1, -1) marks the end of playback.
                MsgVoiceManager.this.progressListener.onProgress(-1, -1);
            }
            if(MsgVoiceManager.this.gameBgmCallback!=null){
                MsgVoiceManager.this.gameBgmCallback.onResume();
            }
        }

        @Override
        public void onPlayProgress(int currentPosition, int duration) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if(MsgVoiceManager.this.progressListener != null) {
                MsgVoiceManager.this.progressListener.onProgress((float) currentVolume / (float) maxVolume, currentPosition);
            }
        }
    };

    /**
     * Listeners waiting on each download id. They are read and changed under the instance lock in
     * onDownloadTaskUpdate and in the download failure callback, and added by addPendingListener.
     */
    private HashMap<String, List<MsgVoiceCallback.OnCompleteListener>> pendingCallbacks = new HashMap<>();
    /**
     * Started and Downloading events notify nothing. Completed reports success, and Paused or Failed report
     * failure with a null name and the id as file id. Either of those drops every listener for the
     * id and removes the task on the main thread.
     */
    private synchronized void onDownloadTaskUpdate(DownloadTask task) {
        boolean remove = false;
        String id = task.getId();
        List<MsgVoiceCallback.OnCompleteListener> listeners = this.pendingCallbacks.get(id);
        if(listeners != null) {
            for(MsgVoiceCallback.OnCompleteListener listener : listeners) {
                DownloadTask.State state = task.getState();
                if(state == DownloadTask.State.Started) {
                    continue;
                }

                if(state == DownloadTask.State.Completed) {
                    if(null != listener) {
                        listener.onComplete(true, id, id);
                    }
                    remove = true;
                }else if(state == DownloadTask.State.Paused || state == DownloadTask.State.Failed) {
                    if(null != listener) {
                        listener.onComplete(false, null, id);
                    }
                    remove = true;
                }else if(state == DownloadTask.State.Downloading) {
                    float pec = task.getProgress().floatValue();
                }
            }
            // Clearing the list and removing the entry means later events for the same task notify
            // nobody.
            if(remove) {
                listeners.clear();
                this.pendingCallbacks.remove(id);
            }
        }
        if(remove) {
            // The removal is posted, so it runs on the main thread after this synchronized call
            // has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().removeTask(id);
                }});
        }
    }

    /**
     * Null ids are ignored. A listener already in the list for the id is not added again, so
     * repeated downloads with the same listener notify it once.
     */
    private void addPendingListener(String id, MsgVoiceCallback.OnCompleteListener listener) {
        if(null == id) {
            return ;
        }
        List<MsgVoiceCallback.OnCompleteListener> listeners = this.pendingCallbacks.get(id);
        if(null == listeners) {
            listeners = new ArrayList<>();
            pendingCallbacks.put(id, listeners);
        }
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Start, progress, pause, success and failure events all go through onDownloadTaskUpdate,
     * which decides by the task's state.
     */
    private DownloadManager.OnTaskEventListener downloadListener = new DownloadManager.OnTaskEventListener() {
        @Override
        public void onAdded(DownloadTask task) {
        }

        @Override
        public void onRemoved(DownloadTask task) {
        }

        @Override
        public void onStart(DownloadTask downloadtask) {
            MsgVoiceManager.this.onDownloadTaskUpdate(downloadtask);
        }

        @Override
        public void onProgress(DownloadTask downloadtask) {
            MsgVoiceManager.this.onDownloadTaskUpdate(downloadtask);
        }

        @Override
        public void onPaused(DownloadTask downloadtask) {
            MsgVoiceManager.this.onDownloadTaskUpdate(downloadtask);
        }

        @Override
        public void onSuccess(DownloadTask downloadtask) {
            MsgVoiceManager.this.onDownloadTaskUpdate(downloadtask);
        }

        @Override
        public void onFailure(DownloadTask downloadtask) {
            MsgVoiceManager.this.onDownloadTaskUpdate(downloadtask);
        }
    };

    /**
     * Acts only when the finished id equals pendingId, so a download that completes after another
     * voice was played does not start playing. pendingId is cleared before playFile, because its
     * resetPending would otherwise cancel the task for this id; the stored progressListener is
     * reused.
     */
    private MsgVoiceCallback.OnCompleteListener downloadCompleteListener = new MsgVoiceCallback.OnCompleteListener() {
        @Override
        public void onComplete(boolean success, String name, final String fileName) {
            if(success) {
                if((MsgVoiceManager.this.pendingId != null) && MsgVoiceManager.this.pendingId.equals(fileName)) {
                    MsgVoiceManager.this.pendingId = null;
                    String filePath = getRemoteFilePath(fileName);
                    MsgVoiceManager.this.playFile(filePath,MsgVoiceManager.this.progressListener);
                }
            }else {
                if((MsgVoiceManager.this.pendingId != null) && MsgVoiceManager.this.pendingId.equals(fileName)) {
                    MsgVoiceManager.this.pendingId = null;
                }
            }
        }
    };

    /**
     * Start time in milliseconds of the current recording, used for the elapsed times in capture
     * callbacks.
     */
    private long recordStartTime=0;
    /**
     * Normal mode with the speakerphone on routes playback to the loudspeaker.
     */
    public void useSpeaker() {
        this.audioManager.setMode(AudioManager.MODE_NORMAL);
        this.audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Only turns the speakerphone off and leaves the audio mode unchanged.
     */
    public void useEarpiece() {
        this.audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Switches to in-communication mode so the voice is heard from the earpiece.
     */
    public void useEarpieceCommunication() {
        this.audioManager.setSpeakerphoneOn(false);
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float value = sensorEvent.values[0];
        if(this.audioHelper.isPlaying()) {
            if(value == this.proximitySensor.getMaximumRange()) {
                this.useSpeaker();
            }else {
                this.useEarpieceCommunication();
            }
        }else {
            if(value == this.proximitySensor.getMaximumRange()) {
                this.useSpeaker();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Drops all download listeners, including any pending play from downloadCompleteListener, so
     * pending downloads finish without notifying anyone. Also detaches the capture listener.
     */
    public void clearPendingCallbacks() {
        if(pendingCallbacks!= null && !pendingCallbacks.isEmpty()) {
            pendingCallbacks.clear();
        }
        if(this.captureListener != null) {
           this.captureListener = null;
        }
    }

    /**
     * Deletes the whole voice directory, recordings and downloads alike, on an io thread and
     * reports on the main thread. True means the directory no longer exists, which also holds if
     * it never did.
     */
    public void cleanCache(final MsgVoiceCallback.OnCleanCacheListener listener) {
        Observable.just(1).subscribeOn(Schedulers.io()).map(new Function<Integer,Boolean>() {
            @Override
            public Boolean apply(Integer integer) throws Exception {
                File file = new File(MsgVoiceManager.this.getVoiceDir());
                return VoiceFileUtils.deleteDirectory(file);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
               if(listener!=null){
                   listener.onComplete(success);
               }
            }
        });
    }

    /**
     * Once one entry fails, success stays false for the rest, and an empty name also fails. For a
     * server id, the remote file, the recording linked by its marker and the marker directory are
     * removed. That entry succeeds if any removal worked or, through the OR with result, if the
     * previous entry did. For example, ["", "localA"] gives false whatever happens to localA. A
     * null or empty list reports true at once.
     */
    public void cleanCacheFiles(final ArrayList<String> deleteFileList, final MsgVoiceCallback.OnCleanCacheListener listener) {
        if(deleteFileList != null && deleteFileList.size() > 0) {
            Observable.just(1).subscribeOn(Schedulers.io()).map(new Function<Integer,Boolean>() {
                @Override
                public Boolean apply(Integer integer) throws Exception {
                    boolean success = true;
                    // result of the last deleted entry; a remote entry also counts it as success
                    boolean result = true;
                    for(String fileName : deleteFileList) {
                        if(!TextUtils.isEmpty(fileName)) {
                            if(fileName.startsWith(LOCAL_PREFIX)) {
                                result=VoiceFileUtils.deleteFile(getLocalFilePath(fileName));
                            }else {
                                boolean successRemote = VoiceFileUtils.deleteFile(getRemoteFilePath(fileName)) || result;

                                String localFile = findSingleCachedFile(fileName);
                                if(!TextUtils.isEmpty(localFile)) {
                                    boolean deleteLocalFile = VoiceFileUtils.deleteFile(getLocalFilePath(localFile));
                                    if(!deleteLocalFile && !successRemote) {
                                        successRemote=false;
                                    }else{
                                        successRemote=true;
                                    }
                                }

                                // The marker directory local/<id>/ is deleted after the recording
                                // it points to, because findSingleCachedFile has to read it first.
                                File cachedDir = new File(getLocalDir() + fileName);
                                boolean deleteDir = isInsideDir(getLocalDir(), cachedDir.getPath())
                                        && VoiceFileUtils.deleteDirectory(cachedDir);
                                if(!deleteDir && !successRemote) {
                                    result=false;
                                }else{
                                    result=true;
                                }
                            }
                            if(!success) {
                                continue;
                            }
                            if(!result){
                                success=false;
                            }
                        }else {
                            success = false;
                        }
                    }
                    return success;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if(listener!=null){
                        listener.onComplete(success);
                    }
                }
            });
        }else {
            if(null != listener) {
                listener.onComplete(true);
            }
        }
    }

    /**
     * Sums file sizes under voice/ on an io thread and reports on the main thread; the listener
     * gets -1 if the directory does not exist.
     */
    public void getCacheSize(final MsgVoiceCallback.OnGetCacheSizeListener listener) {
        Observable.just(1).subscribeOn(Schedulers.io()).map(new Function<Integer,Long>() {
            @Override
            public Long apply(Integer integer) throws Exception {
                return VoiceFileUtils.getDirectorySize(MsgVoiceManager.this.getVoiceDir());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long size) throws Exception {
                if(listener != null) {
                    listener.onComplete(size);
                }
            }
        });
    }

}
