/*
 * Callback contract through which the update workflow hands the game download progress, final
 * results with extras, the fetched update info and report codes.
 */
package com.ixriza.sdk.component.updater;

import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;

import java.util.Map;

/**
 * What the update workflow tells the game; codes are IxriZaUpdater's PROGRESS_*, RESULT_* and
 * REPORT_* constants. Called on the main thread.
 */
public interface UpdateCallback {

    void onProgress(int resultCode, long total, long progress);

    void onResult(int resultCode, Map<String, Object> extra);

    void onUpdateInfo(UpdateInfo updateInfo);

    void onReport(int resultCode);
}
