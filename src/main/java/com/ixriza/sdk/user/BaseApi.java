package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

/**
 * Base of the third-party sign-in wrappers: a non-cancelable progress dialog shown while the
 * outside SDK works.
 */
public class BaseApi {

    private SimpleProgressDialogHelper progressHelper;

    /**
     * A new dialog is made on every show, since the wrappers outlive the activity they last showed
     * on.
     */
    protected void showDialog(Activity activity) {
        hideDialog();
        progressHelper = new SimpleProgressDialogHelper();
        progressHelper.show(activity);
    }

    protected void hideDialog() {
        if (progressHelper != null) {
            progressHelper.dismiss();
            progressHelper = null;
        }
    }
}
