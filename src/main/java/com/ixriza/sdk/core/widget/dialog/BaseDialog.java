/*
 * Sets up a plain dialog window, then hands control to the subclass, which names its layout in
 * getContentViewResId and binds its views in onCreateDialog.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * A titleless SDK dialog owned by an activity; subclasses give the layout and bind their views in
 * onCreateDialog.
 */
public abstract class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResId());
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        onCreateDialog(savedInstanceState);
    }

    protected abstract int getContentViewResId();

    /**
     * Called once the content view is set.
     */
    protected void onCreateDialog(Bundle savedInstanceState) {
    }
}
