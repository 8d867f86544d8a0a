/*
 * Hosts a Unity player inside the SDK's activity base and forwards Android lifecycle, memory,
 * configuration, focus and input callbacks to it. initSdk creates the player, makes it the content
 * view and then asks for storage permission. If permission is granted, it prepares the SDK and
 * initializes it once preparation completes; if it is denied, the activity closes. The player
 * field is only assigned in initSdk, so every other callback that uses it relies on initSdk having
 * run first.
 */
package and.ixriza.dayofsurvivalz;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.identifier.IdCompletionCallback;
import com.ixriza.sdk.launch.IxriZaLaunchManager;
import com.ixriza.sdk.launch.base.OnLaunchAnimationListener;
import com.ixriza.sdk.unity.bridge.IxriZaUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class UnityPlayerActivity extends IxriZaUnityActivity {
    protected UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override protected void initSdk(Bundle savedInstanceState) {

        // The "unity" extra is passed through the subclass hook and written back to the same
        // intent, so whatever later reads that extra sees the adjusted command line. With the
        // default hook the value is unchanged, even when it is null.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));

    	getIntent().putExtra("unity", cmdLine);

        // The pixel format is set on the window before the player view is created and attached.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // SDK preparation starts only after storage permission is granted. init runs inside
        // prepare's completion callback, so it never starts before preparation has finished.
        IxriZaPermission.requestSDCardPermission(this, new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                OneMTSDK.prepare(UnityPlayerActivity.this, new IdCompletionCallback() {
                    @Override
                    public void onComplete() {
                        OneMTSDK.init(UnityPlayerActivity.this);
                    }
                });
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // If any requested permission is refused, the activity finishes instead of running
                // without the SDK.
                finish();
            }
        });
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player is torn down before the superclass runs its own destroy handling.
        mUnityPlayer.destroy();
        super.onDestroy();
        LogUtil.e("UnityPlayerActivity-----onDestroy");
        System.out.println("UnityPlayerActivity-----onDestroy");
    }
    
    @Override protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set, so this call comes
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The launch animation is shown with true as its flag, and its completion callback only
        // logs. dismissSplash below hides the splash through the same manager.
        IxriZaLaunchManager.showLaunch(this, true, new OnLaunchAnimationListener() {
            @Override
            public void onCompleted() {
                LogUtil.e("IxriZa-----logo onCompleted");
                System.out.println("IxriZa-----logo onCompleted");
            }
        });
        LogUtil.e("UnityPlayerActivity-----onCreate");
        System.out.println("UnityPlayerActivity-----onCreate");
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the new intent rather
		// than the one that first launched the activity.
		setIntent(intent);
        LogUtil.e("UnityPlayerActivity-----onNewIntent");
	}

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        LogUtil.e("UnityPlayerActivity-----onPause");
        System.out.println("UnityPlayerActivity-----onPause");
    }
    
    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        LogUtil.e("UnityPlayerActivity-----onResume");
    }
    
    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
        LogUtil.e("UnityPlayerActivity-----onStart");
    }
    
    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
        LogUtil.e("UnityPlayerActivity-----onStop");
        System.out.println("UnityPlayerActivity-----onStop");
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
        LogUtil.e("UnityPlayerActivity-----onLowMemory");
    }
    
    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level is passed to Unity as low memory. Every other trim level
        // is just logged.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
        LogUtil.e("UnityPlayerActivity-----onTrimMemory");
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        LogUtil.e("UnityPlayerActivity-----onConfigurationChanged");
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        LogUtil.e("UnityPlayerActivity-----onWindowFocusChanged");
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.e("UnityPlayerActivity-----dispatchKeyEvent");
        // Key events with ACTION_MULTIPLE go straight to Unity and skip normal dispatch. All other
        // key events take the standard path, which can still reach onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Unity's return value is passed back unchanged, so the event counts as handled only when
        // the player consumes it.
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    
    public void dismissSplash() {
        IxriZaLaunchManager.dismissSplash();
    }

    // Hook for subclasses to adjust the command line passed to Unity
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // By default the command line is returned as given, so subclasses override this method to
        // change the arguments Unity starts with.
        return cmdLine;
    }
}
