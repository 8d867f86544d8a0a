/*
 * Shows and hides one progress dialog per helper instance and logs any failure instead of throwing
 * it. The dialog is created on the first successful show and reused after that. Later calls that
 * pass a different activity still show the dialog built with the first one. getDialog returns null
 * until show has created it.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;

import com.ixriza.sdk.component.logger.IxriZaLogger;

/**
 * 简单进度Dialog的助手
 */
public class SimpleProgressDialogHelper {
    private SimpleProgressDialog mSimpleProgressDialog;

    public void show(Activity activity) {
        try {
            // A null or finishing activity is skipped before anything is created, so getDialog can
            // still return null after such a call.
            if (activity != null && !activity.isFinishing()) {
                if (mSimpleProgressDialog == null) {
                    mSimpleProgressDialog = new SimpleProgressDialog(activity);
                }
                // Cancel is turned off on every show, so back presses and outside taps cannot
                // close it; only dismiss closes it. The isShowing check keeps repeated show calls
                // from showing it twice.
                mSimpleProgressDialog.setCancelable(false);
                if (!mSimpleProgressDialog.isShowing()) {
                    mSimpleProgressDialog.show();
                }
            }
        } catch (Exception e){
            IxriZaLogger.logError(e);
        }
    }

    public void dismiss() {
        try {
            // Dismiss runs only when the dialog, its window and the decor view all exist. Any
            // throwable from dismissing is logged and not rethrown.
            if (mSimpleProgressDialog != null && mSimpleProgressDialog.getWindow() != null && mSimpleProgressDialog.getWindow().getDecorView() != null){
                mSimpleProgressDialog.dismiss();
            }
        } catch (Throwable throwable){
            IxriZaLogger.logError(throwable);
        }
    }

    public SimpleProgressDialog getDialog() {
        return mSimpleProgressDialog;
    }
}
