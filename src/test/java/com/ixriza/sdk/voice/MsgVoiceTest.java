package com.ixriza.sdk.voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixriza.host.StandInServer;
import com.ixriza.host.VoiceEndpoints;
import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceManager;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message voices through IxriZaMsgVoiceBridge (Unity 900) and the game music (701). */
@RunWith(RobolectricTestRunner.class)
public class MsgVoiceTest {

    @Before
    public void start() {
        // The game starts before the clear, so messages sent during startup are dropped too.
        GameHost.startGame();
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
    }

    /**
     * Wraps the bridge's checked exception in an AssertionError so tests and helpers need no
     * throws clause.
     */
    private static String call(String method, String json) {
        try {
            return OneMTSDKUnityBridge.call("IxriZaMsgVoiceBridge", method, json);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The payloads of the Unity messages with this code and action, oldest first. */
    private static List<JSONObject> sent(int code, Object action) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String line : UnityPlayer.sentMessages) {
                JSONObject message;
                try {
                    // The JSON begins at the first brace and any prefix is skipped; a line with no
                    // brace makes substring throw.
                    message = new JSONObject(line.substring(line.indexOf('{')));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
                JSONObject data = message.optJSONObject("data");
                // The action is compared as text, so an action of 7 matches whether the message
                // holds it as a number or as a string.
                if (message.optInt("code") == code && data != null && String.valueOf(action).equals(data.opt("action").toString())) {
                    // The inner data object is added even when missing, as null from
                    // optJSONObject.
                    found.add(data.optJSONObject("data"));
                }
            }
        }
        return found;
    }

    /**
     * Returns the oldest match, and messages are cleared only before each test, so a second await
     * for the same action in one test gets the earlier message again.
     */
    private static JSONObject await(String action) {
        assertTrue(action, GameHost.runUntil(() -> !sent(900, action).isEmpty()));
        return sent(900, action).get(0);
    }

    private static void grantMicrophone() {
        // Without this grant, capture asks through PermissionActivity instead of recording at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Records for about the given time on the device clock and returns the local id. */
    private static String record(long ms) {
        call("capture", null);
        // Advancing the main looper's clock lets the recorder's timed callbacks run as if the time
        // had passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return call("stopCapture", null);
    }

    /** The voice cache as the SDK names it (it keeps the first files dir of this JVM). */
    private static File voiceDir() {
        // Two levels above the path of a remote voice named x is the cache root, under which the
        // tests expect local and remote folders.
        return new File(MsgVoiceManager.getInstance().getRemoteFilePath("x")).getParentFile().getParentFile();
    }

    private static String upload(String localId) {
        call("uploadVoice", "{\"localRecId\":\"" + localId + "\"}");
        JSONObject done = await("UploadCompleted");
        // The payload serves as the failure message, so a failed upload shows what came back.
        assertTrue(done.toString(), done.optBoolean("finished"));
        return done.optString("remoteIdentifier");
    }

    @Test
    public void captureRecordsAnAmrFileAndPausesTheGameMusic() throws Exception {
        grantMicrophone();
        call("getVoiceDuration", "{\"localRecId\":\"none\"}");
        // The game hands over its music callback after the voice manager exists.
        OneMTSDKUnityBridge.call("IxriZaSupportBridge", "setGameSupportCallback", null);
        String id = record(2100);
        assertTrue(id, id.startsWith("local"));
        assertFalse(sent(900, "CaptureProgress").isEmpty());
        // The 2100 ms recording must produce exactly two game-music messages, counting action 7
        // and action 8 together.
        assertEquals(2, sent(701, 7).size() + sent(701, 8).size());
        File file = new File(voiceDir(), "local/" + id + ".amr");
        assertTrue(file.length() > 0);
        // The duration comes back in whole seconds: 2100 ms reads as 2.
        assertEquals("2", call("getVoiceDuration", "{\"localRecId\":\"" + id + "\"}"));
    }

    @Test
    public void captureStopsByItselfAtTheLimit() {
        grantMicrophone();
        call("capture", null);
        // Sixty-one seconds passes the limit, and the saved file's duration reads as 60.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        JSONObject stop = await("CaptureAutoStop");
        assertTrue(new File(voiceDir(), "local/" + stop.optString("recordId") + ".amr").isFile());
        assertEquals("60", call("getVoiceDuration", "{\"localRecId\":\"" + stop.optString("recordId") + "\"}"));
    }

    @Test
    public void cancelDeletesTheRecording() {
        grantMicrophone();
        File local = new File(voiceDir(), "local");
        // The folder is shared with earlier tests in the JVM, so files are counted before the
        // capture; a missing folder lists as null and counts as 0.
        int before = local.list() == null ? 0 : local.list().length;
        call("capture", null);
        call("cancelCapture", null);
        assertEquals(before, local.list() == null ? 0 : local.list().length);
        // After a cancel there is no recording left for stopCapture to return.
        assertEquals(null, call("stopCapture", null));
    }

    @Test
    public void grantingTheMicrophoneStartsTheRecording() {
        call("capture", null);
        // No permission was granted, so capture starts PermissionActivity; its intent is used to
        // build that activity by hand.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        GameHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted before the result is delivered, so a later permission check agrees with the
        // granted result.
        grantMicrophone();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        GameHost.idle();
        String id = call("stopCapture", null);
        assertNotNull(id);
        assertTrue(new File(voiceDir(), "local/" + id + ".amr").isFile());
    }

    @Test
    public void deniedMicrophoneFailsTheCapture() {
        call("capture", null);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        GameHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial is reported as CaptureFailed with code 1.
        assertEquals(1, await("CaptureFailed").optInt("code"));
    }

    @Test
    public void uploadedVoicePlaysFromTheOwnCopy() throws Exception {
        grantMicrophone();
        OneMTSDKUnityBridge.call("IxriZaSupportBridge", "setGameSupportCallback", null);
        String remote = upload(record(1000));
        assertTrue(VoiceEndpoints.fileIds().contains(remote));
        // The request count before playing; the same count afterwards shows the voice played
        // without any download.
        int requests = GameHost.server().received().size();
        call("playOrStopVoice", "{\"localRecId\":\"" + remote + "\"}");
        // Waits until a progress message carries a timeInterval of -1.
        assertTrue(GameHost.runUntil(() -> sent(900, "PlayOrStopProgress").stream().anyMatch(d -> d.optInt("timeInterval") == -1)));
        assertEquals(requests, GameHost.server().received().size());
        assertTrue(sent(701, 7).size() >= 2);
    }

    @Test
    public void remoteVoiceIsDownloadedPlayedAndCached() {
        grantMicrophone();
        String other = upload(record(1500));
        // Cleaning the whole cache removes the uploader's copy too, so playing must fetch the
        // voice as if it came from someone else.
        call("cleanAllMsgVoiceCache", null);
        assertTrue(await("CleanAllCacheCompleted").optBoolean("isSuccess"));
        // Someone else's voice: fetched through the download queue, then played.
        call("playOrStopVoice", "{\"localRecId\":\"" + other + "\"}");
        assertTrue(GameHost.runUntil(() -> !sent(900, "PlayOrStopProgress").isEmpty()));
        assertTrue(new File(voiceDir(), "remote/" + other + ".amr").isFile());
        // 1500 ms reads as 1 in whole seconds.
        assertEquals("1", call("getVoiceDuration", "{\"localRecId\":\"" + other + "\"}"));
        call("stopPlayVoice", null);
        // The file is already cached by the playback, and the download still reports finished.
        call("downloadVoice", "{\"remoteRecId\":\"" + other + "\"}");
        assertTrue(await("DownloadCompleted").optBoolean("finished"));
        call("getAllMsgVoiceCache", null);
        assertTrue(await("GetAllCacheCompleted").optLong("cacheSize") > 0);
        call("cleanMsgVoiceCache", "{\"localRecIds\":[\"" + other + "\"]}");
        assertTrue(await("CleanCacheCompleted").optBoolean("isSuccess"));
        assertFalse(new File(voiceDir(), "remote/" + other + ".amr").exists());
    }

    @Test
    public void refusedUploadReportsFailure() {
        grantMicrophone();
        String id = record(500);
        StandInServer server = GameHost.server();
        // The original handler is kept so the finally block can restore it for later tests in the
        // same JVM.
        StandInServer.Handler upload = server.handler("/file/upload");
        server.handle("/file/upload", r -> "{\"rtnCode\":\"SYSTEM_ERROR\",\"rtnMsg\":\"full\"}");
        try {
            call("uploadVoice", "{\"localRecId\":\"" + id + "\"}");
            JSONObject done = await("UploadCompleted");
            assertFalse(done.optBoolean("finished"));
            // A failed upload is reported under the local id, since there is no remote one.
            assertEquals(id, done.optString("localIdentifier"));
        } finally {
            server.handle("/file/upload", upload);
        }
    }

    @Test
    public void unknownVoiceFailsAndPlaybackStopsWaiting() {
        long before = downloads();
        call("downloadVoice", "{\"remoteRecId\":\"nosuch\"}");
        assertFalse(await("DownloadCompleted").optBoolean("finished"));
        // A failed download leaves nothing waiting: playing it asks the server again, then stops waiting.
        call("playOrStopVoice", "{\"localRecId\":\"nosuch\"}");
        // Each attempt is one /file/download request: the failed download, then the one the play
        // triggers, hence before + 2.
        assertTrue(GameHost.runUntil(() -> downloads() == before + 2 && !MsgVoiceManager.getInstance().isBusy()));
    }

    @Test
    public void failedFileTransferReachesTheListeners() {
        StandInServer server = GameHost.server();
        StandInServer.Handler download = server.handler("/file/download");
        server.handle("/file/download", r -> StandInServer.sdkReply("{\"url\":\"http://127.0.0.1:" + StandInServer.PORT + "/voice/files/gone\"}"));
        try {
            call("downloadVoice", "{\"remoteRecId\":\"gone\"}");
            assertFalse(await("DownloadCompleted").optBoolean("finished"));
        } finally {
            server.handle("/file/download", download);
        }
    }

    private static long downloads() {
        // Counts every request to that exact path since the server started, so callers compare
        // counts before and after.
        return GameHost.server().received().stream().filter(r -> r.path.equals("/file/download")).count();
    }
}
