/*
 * Static facade over the MsgVoiceManager singleton. Each call forwards to the manager and adds
 * only two decisions of its own: download reports a failure at once when nothing starts, and
 * playOrStop toggles. The private constructor prevents instances. A recording gives a local id
 * that upload sends to the server, and download fetches a remote id into the cache.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Entry point of message voices (record, upload, download, play, cache) for the game and the chat.
 */
public class IxriZaMsgVoice {

    private IxriZaMsgVoice() {
    }

    public static void capture(MsgVoiceCallback.OnCaptureListener listener) {
        MsgVoiceManager.getInstance().startRecord(listener);
    }

    public static void cancelCapture() {
        MsgVoiceManager.getInstance().cancelRecord();
    }

    /** Returns the local id of the recording just stopped, null when none was running. */
    public static Object stopCapture() {
        return MsgVoiceManager.getInstance().stopRecord();
    }

    public static void upload(String localRecId, MsgVoiceCallback.OnCompleteListener listener) {
        MsgVoiceManager.getInstance().uploadVoice(localRecId, listener);
    }

    public static void download(String remoteRecId, MsgVoiceCallback.OnCompleteListener listener) {
        // An id that can't name a cache file starts nothing: the listener hears of it at once.
        if (!MsgVoiceManager.getInstance().downloadVoice(remoteRecId, listener) && listener != null) {
            // The failure carries no local id and echoes the requested remote id.
            listener.onComplete(false, null, remoteRecId);
        }
    }

    /** Stops the voice if it is the one playing (or waiting for its download), else plays it. */
    public static void playOrStop(String recId, MsgVoiceCallback.OnProgressListener listener) {
        MsgVoiceManager manager = MsgVoiceManager.getInstance();
        // Both checks are needed. For example, tapping voice A while A is busy stops it, but
        // tapping B then, or tapping A once nothing is busy, calls play. TextUtils.equals also
        // matches two nulls.
        if (manager.isBusy() && TextUtils.equals(recId, manager.getPlayingId())) {
            manager.stopPlay();
        } else {
            manager.play(recId, listener);
        }
    }

    public static void stopPlay() {
        MsgVoiceManager.getInstance().stopPlay();
    }

    /** The length of a cached voice in whole seconds, 0 when it isn't cached. */
    public static int getDuration(String recId) {
        return MsgVoiceManager.getInstance().getVoiceDuration(recId);
    }

    /**
     * Removes only the listed ids; cleanAllRecords empties the whole cache, and both report
     * through the same kind of listener.
     */
    public static void cleanRecordsCache(ArrayList<String> recIds, MsgVoiceCallback.OnCleanCacheListener listener) {
        MsgVoiceManager.getInstance().cleanCacheFiles(recIds, listener);
    }

    public static void cleanAllRecords(MsgVoiceCallback.OnCleanCacheListener listener) {
        MsgVoiceManager.getInstance().cleanCache(listener);
    }

    public static void getRecordsCacheSize(MsgVoiceCallback.OnGetCacheSizeListener listener) {
        MsgVoiceManager.getInstance().getCacheSize(listener);
    }
}
