/*
 * Callback with the new screenshot's path; any work on views must be posted to the main thread.
 */
package com.ixriza.sdk.component.toolkit.callback;

public interface ScreenshotListener {

    /**
     * Called on the monitor's background thread with the file path of the new screenshot.
     */
    void doScreenshot(String path);
}
