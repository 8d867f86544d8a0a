package com.ixriza.sdk.unity.bridge;

import android.app.Activity;

import com.ixriza.sdk.component.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The one door between the Unity scripts and the bridges: C# calls {@link #call} with a bridge
 * name, a method and its JSON argument; the bridges answer later through {@link #nativeCallbackUnity},
 * which sends {code, data} to the GameObject {@link #UNITY_RECEIVER}.
 */
public class OneMTSDKUnityBridge {

    public static final String UNITY_RECEIVER = "OneMTSDKUnityBridge";
    public static final String UNITY_METHOD = "NativeCallback";

    /**
     * The host activity, set by IxriZaUnityActivity before initSdk.
     */
    public static Activity activity;

    private static final Map<String, Object> bridges = new HashMap<>();

    /**
     * Calls u3d_&lt;method&gt; of the bridge com.ixriza.sdk.unity.bridge.&lt;bridge&gt;, with the JSON
     * argument when the method takes one, and returns its result as text (null stays null).
     */
    public static String call(String bridge, String method, String json) throws Exception {
        Object target = getBridge(bridge);
        String name = "u3d_" + method;
        Method withArgs = null;
        Method noArgs = null;
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            if (m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == JSONObject.class) {
                withArgs = m;
            } else if (m.getParameterTypes().length == 0) {
                noArgs = m;
            }
        }
        try {
            Object result;
            if (withArgs != null) {
                result = withArgs.invoke(target, json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json));
            } else if (noArgs != null) {
                result = noArgs.invoke(target);
            } else {
                throw new NoSuchMethodException(bridge + "." + name);
            }
            return result == null ? null : String.valueOf(result);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }

    private static synchronized Object getBridge(String bridge) throws Exception {
        Object target = bridges.get(bridge);
        if (target == null) {
            target = Class.forName(OneMTSDKUnityBridge.class.getPackage().getName() + "." + bridge)
                    .getDeclaredConstructor().newInstance();
            bridges.put(bridge, target);
        }
        return target;
    }

    /**
     * Sends {code, data} as JSON to Unity; bridges call it from any thread.
     */
    public static synchronized void nativeCallbackUnity(int code, Map<String, ?> data) {
        try {
            JSONObject message = new JSONObject();
            message.put("code", code);
            message.put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data));
            UnityPlayer.UnitySendMessage(UNITY_RECEIVER, UNITY_METHOD, message.toString());
        } catch (Throwable throwable) {
            LogUtil.e("nativeCallbackUnity " + code + " failed: " + throwable);
        }
    }
}
