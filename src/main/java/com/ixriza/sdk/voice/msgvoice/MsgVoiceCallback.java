/*
 * Groups the listener interfaces that the voice calls take, so a caller implements only the one
 * that a given call reports to.
 */
package com.ixriza.sdk.voice.msgvoice;

/**
 * Listeners of the message-voice calls. Times and durations are in milliseconds.
 */
public class MsgVoiceCallback {

    public interface OnCaptureListener {
        /** The microphone level while recording; -1 once the recording has ended. */
        void onProgress(float decibel, int timeInterval);

        /** The recording reached its maximum length and was stopped; the id is kept. */
        void onCaptureAutoStop(String localRecId, int duration);

        /** 1: the record-audio permission was denied; 2: the recorder could not start. */
        void onFailed(int code);
    }

    public interface OnProgressListener {
        /** While playing: the music volume fraction and the position; -1, -1 when playback ends. */
        void onProgress(float decibel, int timeInterval);
    }

    /**
     * Upload and download share this type, and after a failed download the local id can be null,
     * as IxriZaMsgVoice.download shows.
     */
    public interface OnCompleteListener {
        /** An upload or download finished: the local name and the server file id. */
        void onComplete(boolean isSuccessful, String localRecId, String remoteRecId);
    }

    public interface OnCleanCacheListener {
        /**
         * Used by both the per-id clean and the whole-cache clean.
         */
        void onComplete(boolean isSuccessful);
    }

    public interface OnGetCacheSizeListener {
        /** The bytes the voice cache holds, -1 when there is none. */
        void onComplete(long size);
    }
}
