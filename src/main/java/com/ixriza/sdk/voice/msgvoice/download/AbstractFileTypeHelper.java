/*
 * Callbacks one file type gets while DownloadManager runs its task, all on the single download
 * thread: new then added when it is queued, started before the request, and success once the file
 * is in place.
 */
package com.ixriza.sdk.voice.msgvoice.download;

/**
 * What one kind of downloaded file does at each step of its download task.
 */
public abstract class AbstractFileTypeHelper {

    /** The task joined the download queue. */
    public abstract void onDownloadAdded(DownloadTask task);

    public abstract void onDownloadStarted(DownloadTask task);

    /** The task was new: it was stored for the first time. */
    public abstract void onDownloadTaskNew(DownloadTask task);

    public abstract void onDownloadSuccess(DownloadTask task);

    /** Whether removing the task also deletes the downloaded file. */
    public abstract boolean deleteFileWhenRemoveTask();
}
