/*
 * Plain record of one download row, with one field per column of DOWNLOAD_TASK_ENTITY, read and
 * written by DownloadTaskEntityDao through the full constructor and the getters and setters. Every
 * field is a String or a boxed type, so a SQL NULL can be held as null. The DAO skips binding null
 * fields and reads NULL columns back as null.
 */
package com.ixriza.sdk.voice.msgvoice.download;

public class DownloadTaskEntity {

    /**
     * Primary key of the table; the DAO treats an entity whose iden is null as having no key.
     */
    private String iden;
    private Integer fileType;
    private String title;
    private String thumbPath;
    /**
     * Kept as text, unlike curLength and totalLength, so it goes into a TEXT column without being
     * parsed.
     */
    private String fileSize;
    private String savePath;
    /**
     * Stored in a REAL column; the DAO binds it as a double and reads it back with getFloat.
     */
    private Float progress;
    /**
     * Both lengths are INTEGER columns, and null here is written as NULL rather than 0.
     */
    private Long curLength;
    private Long totalLength;
    private String downloadUrl;
    private String addition;

    /**
     * Leaves every field null.
     */
    public DownloadTaskEntity() {
    }

    /**
     * Sets only the key; every other column stays null until set.
     */
    public DownloadTaskEntity(String iden) {
        this.iden = iden;
    }

    /**
     * Parameters follow the column order, and readEntity passes cursor values in exactly this
     * order, so a new column must take the same position in both.
     */
    public DownloadTaskEntity(String iden, Integer fileType, String title, String thumbPath,
                              String fileSize, String savePath, Float progress, Long curLength,
                              Long totalLength, String downloadUrl, String addition) {
        this.iden = iden;
        this.fileType = fileType;
        this.title = title;
        this.thumbPath = thumbPath;
        this.fileSize = fileSize;
        this.savePath = savePath;
        this.progress = progress;
        this.curLength = curLength;
        this.totalLength = totalLength;
        this.downloadUrl = downloadUrl;
        this.addition = addition;
    }

    public String getIden() {
        return this.iden;
    }

    public void setIden(String iden) {
        this.iden = iden;
    }

    public Integer getFileType() {
        return this.fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public Float getProgress() {
        return this.progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Long getCurLength() {
        return this.curLength;
    }

    public void setCurLength(Long curLength) {
        this.curLength = curLength;
    }

    public Long getTotalLength() {
        return this.totalLength;
    }

    public void setTotalLength(Long totalLength) {
        this.totalLength = totalLength;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAddition() {
        return this.addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

}
