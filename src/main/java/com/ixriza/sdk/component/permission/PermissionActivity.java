/*
 * Hosts the runtime-permission prompts for the PermissionManager singleton in a window that takes
 * no touches of its own. On creation, or when a new intent reaches it, it hands itself to the
 * manager as the host for dialogs and the system prompt. It passes the permission result and the
 * settings-screen result back to the manager, and the manager decides when to finish it.
 */
package com.ixriza.sdk.component.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 窗口不接收触摸事件
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Passing this activity lets the manager show dialogs and request permissions against it,
        // and later close it through finishActivity.
        PermissionManager.getInstance(this).tryRequestPermission(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a later launch intent reaches this existing instance, the prompt is started again
        // for the manager's current pending list.
        PermissionManager.getInstance(this).tryRequestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager ignores results whose request code is not its own permission code.
        PermissionManager.getInstance(this).handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings request code is acted on; any other code closes this activity and
        // drops the listener.
        PermissionManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }
}
