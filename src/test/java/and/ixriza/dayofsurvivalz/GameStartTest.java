/*
 * Robolectric test of the whole start path, run against the StandInServer that GameHost provides.
 * It walks a single process in order: it checks what the application set up, creates the Unity
 * host activity, dismisses its splash and waits for the SDK's config request. It then calls the
 * Unity bridge, replays lifecycle and key events while checking what UnityPlayer recorded, and
 * ends with a crash. Later steps rely on the state that earlier ones leave.
 */
package and.ixriza.dayofsurvivalz;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixriza.host.StandInServer;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.launch.base.view.LaunchPictureView;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the application, the Unity host activity, the SDK's modules, the splash,
 * the engine's calls and callbacks, and the crash handler.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * One app process: the application, the host activity and the SDK start, the splash, the
     * engine's calls and callbacks, its lifecycle and input, and a crash.
     */
    @Test
    public void gameStartsAndServesTheEngine() throws Exception {
        // The application ran installOneMTSDK: config decrypted, app token set, crash handler in place.
        assertEquals("1000213", SDKConfigManager.getSDKConfig().appInfo.appId);
        // The app id from the decrypted config must also be the one core reports to the game.
        assertEquals("1000213", IxriZaCore.getGameAppId());
        // Matched by class-name suffix only, so any class named like CrashHandler passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().endsWith("CrashHandler"));

        StandInServer server = GameHost.server();
        ActivityController<UnityPlayerActivity> controller = GameHost.createGame();
        UnityPlayerActivity activity = controller.get();
        // The splash that onCreate shows (its 3 s timer ends it through the main looper), up until dismissed
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The splash is a direct child of the decor view right after onCreate, before start or
        // resume.
        assertNotNull(findSplash(decor));
        controller.start().resume().visible();
        // Runs the queued main-looper work, the SDK start included, before the bridge is checked.
        GameHost.idle();
        assertSame(activity, OneMTSDKUnityBridge.activity);
        activity.dismissSplash();
        // dismissSplash removes it at once, without waiting for its timer.
        assertNull(findSplash(decor));
        // The config request reaches the server only after the start, and its reqdata must carry
        // the same app id.
        assertTrue(GameHost.runUntil(() -> server.received().stream()
                .anyMatch(r -> r.path.equals("/v0.1/client/config")
                        && r.reqdata().get("appId").getAsString().equals("1000213"))));
        // CoreModuleService ran through its route.
        assertSame(activity, IxriZaCore.getGameActivity());

        // Engine calls and Unity callbacks
        assertEquals(Build.MODEL, OneMTSDKUnityBridge.call("IxriZaToolBridge", "deviceModel", null));
        assertEquals("android", OneMTSDKUnityBridge.call("IxriZaToolBridge", "platfom", ""));
        // openAppStore returns the string "true" and starts an activity whose data is the given
        // url.
        assertEquals("true", OneMTSDKUnityBridge.call("IxriZaToolBridge", "openAppStore", "{\"url\":\"market://details?id=x\"}"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=x", store.getDataString());
        // A method the bridge does not have surfaces as NoSuchMethodException, not as a null
        // result.
        assertThrows(NoSuchMethodException.class, () -> OneMTSDKUnityBridge.call("IxriZaToolBridge", "nothing", null));

        Map<String, Object> data = new HashMap<>();
        data.put("isAgree", true);
        // A static list shared across tests, cleared so that index 0 is this callback's message.
        UnityPlayer.sentMessages.clear();
        OneMTSDKUnityBridge.nativeCallbackUnity(800, data);
        String sent = UnityPlayer.sentMessages.get(0);
        // Each message is the target and method name, a space, then the JSON payload with code and
        // data.
        assertTrue(sent.startsWith("OneMTSDKUnityBridge.NativeCallback "));
        JSONObject message = new JSONObject(sent.substring(sent.indexOf(' ') + 1));
        assertEquals(800, message.getInt("code"));
        assertTrue(message.getJSONObject("data").getBoolean("isAgree"));

        // Lifecycle and input
        UnityPlayer.events.clear();
        controller.pause().resume();
        controller.get().onLowMemory();
        controller.get().onWindowFocusChanged(true);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Every forwarded call is recorded in order; the key event shows as its code, 4 for BACK.
        assertEquals("[pause, resume, lowMemory, windowFocusChanged true, key 4]", UnityPlayer.events.toString());

        // Crash capture
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Called directly on the test thread rather than through a real crash.
            crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (RuntimeException passedOn) {
            // the handler that was there before may rethrow
        }
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Teardown must still reach UnityPlayer after the crash, ending with pause, stop and
        // destroy.
        assertTrue(UnityPlayer.events.toString().endsWith("pause, stop, destroy]"));
    }

    /**
     * Searches direct children only, so a splash nested deeper would not be found.
     */
    private static View findSplash(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof LaunchPictureView) {
                return group.getChildAt(i);
            }
        }
        return null;
    }
}
