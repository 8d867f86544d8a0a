/*
 * An observer whose success handler does nothing, so callers can send a request and ignore its
 * data.
 */
package com.ixriza.sdk.core.http.observer;

/**
 * For calls whose answer nothing reads: errors still go through the usual hooks.
 */
public class SimpleSdkHttpResultObserver extends SdkHttpResultObserver {

    public SimpleSdkHttpResultObserver() {
    }

    public SimpleSdkHttpResultObserver(boolean showToast) {
        super(showToast);
    }

    @Override
    protected void onSuccess(String data) throws Exception {
    }
}
