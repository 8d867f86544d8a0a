package com.ixriza.sdk.unity.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.portrait.IxriZaAvatar;

/**
 * Base activity for the Unity game; it must be the host activity so the bridges have
 * OneMTSDKUnityBridge.activity set.
 */
public abstract class IxriZaUnityActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any package name containing "test" selects the beta environment; this must run before
    // initSdk so the SDK starts against the right backend.
    if(getPackageName().contains("test")) {
      OneMTSDK.setAppEnvironment(OneMTSDKHttpEnvironment.BETA);
    } else {
      OneMTSDK.setAppEnvironment(OneMTSDKHttpEnvironment.RELEASE);
    }
    // region WARNING! DO NOT MODIFY this region of code.
    OneMTSDKUnityBridge.activity = this;
    // endregion

    // you can begin edit code at here
    initSdk(savedInstanceState);
    // you can end edit code here
  }

  /**
   * Runs after the environment and the activity reference are set.
   */
  protected abstract void initSdk(Bundle savedInstanceState);

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Push messages delivered to an already running activity arrive here instead of onCreate.
    IxriZaPush.checkPushMessage(this, intent);
  }

  // region WARNING! DO NOT MODIFY this region of code.
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each SDK receives every result and is expected to ignore request codes that are not its own.
    IxriZaShare.onShareResult(requestCode, resultCode, data);
    IxriZaAccount.onGoogleLoginResult(requestCode, resultCode, data);
    // 处理头像上传时的结果
    //try catch 防止未接入头像功能的游戏启动Activity的时候报错
    try {
      // 不需要头像功能可以忽略这段代码
      IxriZaAvatar.onAvatarResult(this, requestCode, resultCode, data);
    } catch (Throwable e) {
    }
  }

  protected void onUserReload() {
  }
  // endregion
}
