/*
 * Object the Unity side calls for photo picking and clipboard access, forwarding to the
 * PhotoPicker and ClipboardService singletons; it also holds the Unity object and method names
 * that Java code passes to UnitySendMessage for callbacks.
 */
package io.github.sytabex.onemtjni;

import android.app.Activity;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class Jni 
{
	private static Jni instance;

	public static Jni GetInstance()
	{
		if (instance == null)
		{
			instance = new Jni();
		}
		return instance;
	}

    /**
     * Every helper in the package reaches the current Unity activity through this method.
     */
    static Activity GetGameActivity(){
        return UnityPlayer.currentActivity;
    }

	public void FitToCutout() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return;
		}
	}

	/**
	 * Unity GameObject that receives callbacks; the constants after it name its callback methods.
	 */
	static final String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER = "PlatformCallReceiver";
	static final String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONPHOTOBACK = "OnPhotoBack";
	static final String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADSTATECHANGED = "OnObbDownLoadStateChanged";
	static final String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADPROGRESS = "OnObbDownLoadProgress";

	public void PickPhoto() { PhotoPicker.getInstnace().openAlbum(); }

	public String FromSystemClipboard() {
		return ClipboardService.GetInstance().FromSystemClipboard();
	}

	public void ToSystemClipboard(String text) {
		ClipboardService.GetInstance().ToSystemClipboard(text);
	}
}
