/*
 * Records when a web page load and a native loading indicator started and ended, and works out
 * three durations from those times once, in the constructor. Each setter changes only its own
 * field. Updating a timestamp later does not recompute webviewTime, nativeWhiteScreenTime or
 * nativeLoadingTime, so code that changes times must also set the durations.
 */
package com.ixriza.sdk.social.web.model;

public class H5TraceEntity {

    //webview开始加载时间
    private long webviewStartTime;

    //    webview结束加载时间
    private long webviewEndTime;

    //    原生loading开始时间
    private long nativeLoadingStartTime;

    //原生loading 消失时间
    private long nativeLoadingEndTime;

    /**
     * The three duration fields below are written only by the constructor and by their own
     * setters.
     */
    private long webviewTime;

    private long nativeWhiteScreenTime;

    private long nativeLoadingTime;

    /**
     * Stored as given; the class gives it no meaning or range.
     */
    private long result;

    public H5TraceEntity(long webviewStartTime, long webviewEndTime, long nativeLoadingStartTime, long nativeLoadingEndTime, long result) {
        this.webviewStartTime = webviewStartTime;
        this.webviewEndTime = webviewEndTime;
        this.nativeLoadingStartTime = nativeLoadingStartTime;
        this.nativeLoadingEndTime = nativeLoadingEndTime;
        // Each duration is a later time minus an earlier one, in whatever unit the caller used.
        // Example: webview 1000 to 1300 and native loading 1350 to 1500 give webviewTime 300,
        // nativeWhiteScreenTime 50 and nativeLoadingTime 150. Times given out of order give
        // negative values.
        webviewTime = webviewEndTime - webviewStartTime;
        nativeWhiteScreenTime = nativeLoadingStartTime - webviewEndTime;
        nativeLoadingTime = nativeLoadingEndTime - nativeLoadingStartTime;

        this.result = result;
    }

    public long getWebviewStartTime() {
        return webviewStartTime;
    }

    public void setWebviewStartTime(long webviewStartTime) {
        this.webviewStartTime = webviewStartTime;
    }

    public long getWebviewEndTime() {
        return webviewEndTime;
    }

    public void setWebviewEndTime(long webviewEndTime) {
        this.webviewEndTime = webviewEndTime;
    }

    public long getNativeLoadingStartTime() {
        return nativeLoadingStartTime;
    }

    public void setNativeLoadingStartTime(long nativeLoadingStartTime) {
        this.nativeLoadingStartTime = nativeLoadingStartTime;
    }

    public long getNativeLoadingEndTime() {
        return nativeLoadingEndTime;
    }

    public void setNativeLoadingEndTime(long nativeLoadingEndTime) {
        this.nativeLoadingEndTime = nativeLoadingEndTime;
    }

    public long getWebviewTime() {
        return webviewTime;
    }

    public void setWebviewTime(long webviewTime) {
        this.webviewTime = webviewTime;
    }

    public long getNativeWhiteScreenTime() {
        return nativeWhiteScreenTime;
    }

    public void setNativeWhiteScreenTime(long nativeWhiteScreenTime) {
        this.nativeWhiteScreenTime = nativeWhiteScreenTime;
    }

    public long getNativeLoadingTime() {
        return nativeLoadingTime;
    }

    public void setNativeLoadingTime(long nativeLoadingTime) {
        this.nativeLoadingTime = nativeLoadingTime;
    }

    public long getResult() {
        return result;
    }

    public void setResult(long result) {
        this.result = result;
    }
}
