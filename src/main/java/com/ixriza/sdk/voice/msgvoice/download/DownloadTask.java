/*
 * Adds to the stored download entity a state for this run that starts as New and is not saved;
 * getId is the entity's iden.
 */
package com.ixriza.sdk.voice.msgvoice.download;

/**
 * One download: the stored entity plus its state in this run (not stored).
 */
public class DownloadTask extends DownloadTaskEntity {

    public enum State {
        New, Started, Downloading, Paused, Completed, Failed
    }

    /**
     * Volatile because the download thread writes it while other threads read it.
     */
    private volatile State state = State.New;

    public DownloadTask(String iden, int fileType, String title, String thumbPath, String fileSize,
                        String savePath, String downloadUrl) {
        super(iden, fileType, title, thumbPath, fileSize, savePath, 0f, 0L, 0L, downloadUrl, null);
    }

    public String getId() {
        return getIden();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
