/*
 * Supplies download callbacks for voice files, all of them no-ops, and keeps the file on disk when
 * its task is removed. createTask builds a voice-typed DownloadTask whose save path
 * MsgVoiceManager derives from the title.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import com.ixriza.sdk.voice.msgvoice.MsgVoiceManager;

public class VoiceFileTypeHelper extends AbstractFileTypeHelper {

    @Override
    public void onDownloadAdded(DownloadTask task) {
        // do nothing
    }

    @Override
    public void onDownloadStarted(DownloadTask task) {
        // do nothing
    }

    @Override
    public void onDownloadTaskNew(DownloadTask task) {
        // do nothing
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        // do nothing
    }

    @Override
    public boolean deleteFileWhenRemoveTask() {
        return false;
    }


    /**
     * The title fills two argument positions and also keys the save-path lookup, so the
     * MsgVoiceManager singleton is used on every call.
     */
    public static DownloadTask createTask(String title, String downloadUrl) {
        DownloadTask task = new DownloadTask(title, VoiceFileType.Voice.getType(),
                title,null,null,resolvePath(title),downloadUrl);
        return task;
    }

    private static String resolvePath(String title) {
        return MsgVoiceManager.getInstance().getRemoteFilePath(title);
    }
}
