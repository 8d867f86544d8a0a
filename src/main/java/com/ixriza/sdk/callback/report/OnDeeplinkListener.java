package com.ixriza.sdk.callback.report;

/**
 * Listener for the deep link an attribution channel opened the app with; ReportManager only holds
 * it so far.
 */
public interface OnDeeplinkListener {
}
