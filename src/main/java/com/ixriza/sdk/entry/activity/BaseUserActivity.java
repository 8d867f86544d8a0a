/*
 * Gives SDK user activities two shared window behaviours. A helper stretches the window to full
 * width, with a horizontal inset taken from a dimension resource. A base-context hook lets
 * OneMTSDK wrap the context before the activity uses it.
 */
package com.ixriza.sdk.entry.activity;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.ixriza.sdk.core.widget.activity.BaseSDKActivity;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.R;

public abstract class BaseUserActivity extends BaseSDKActivity {
    protected void setActivityDialogPadding(){
        Window window = getWindow();
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.omt_sdk_entry_base_dialog_padding);
        window.getDecorView().setPadding(horizontalPadding, 0, horizontalPadding, 0);
        // Width is set to MATCH_PARENT after the decor padding is applied, so the padding sets the
        // gap on each side. The params are then written back with setAttributes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context before the superclass stores it, so resources read later in
        // this activity, such as the padding dimension above, come from the context OneMTSDK
        // returns.
        super.attachBaseContext(OneMTSDK.attachBaseContext(newBase));
    }
}
