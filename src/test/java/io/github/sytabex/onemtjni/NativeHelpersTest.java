/*
 * Exercises the Java helpers the engine calls directly (Jni, DeviceHelper, FileService,
 * ObbDownloader, JumpActivity) with UnityPlayerActivity set up before each test. Clipboard, device
 * and file helpers are checked from their return values. The OBB download and photo pick are
 * checked by building the services and activities they start by hand and reading the lines sent to
 * UnityPlayer.sentMessages.
 */
package io.github.sytabex.onemtjni;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's direct calls into the native helpers, with the Unity host activity up.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeHelpersTest {

    private UnityPlayerActivity game;

    @Before
    public void startHost() {
        // The device's shared storage, where the app's OBB folder lies.
        ShadowEnvironment.addExternalDir("storage");
        // setup() creates, starts and resumes the host activity, so the helpers can reach it.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Cleared after start-up, so each test only sees the messages it caused.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void clipboardAndDeviceHelper() {
        Jni.GetInstance().ToSystemClipboard("copied text");
        // Round trip: what is written to the clipboard is read back unchanged.
        assertEquals("copied text", Jni.GetInstance().FromSystemClipboard());

        String uid = DeviceHelper.getDeviceUid();
        assertFalse(uid.isEmpty());
        // A second call returns the same uid, so it stays stable within a run.
        assertEquals(uid, DeviceHelper.getDeviceUid());
        assertEquals("US", DeviceHelper.getDeviceCountry());
        assertEquals(4, DeviceHelper.getDisplayCutout().length);
    }

    @Test
    public void fileServiceReadsAssetsAndTheObb() throws Exception {
        assertTrue(FileService.Exists("IxriZaSdkConfig.txt"));
        assertFalse(FileService.Exists("missing.bin"));
        // A missing file gives an empty array, not null or an exception.
        assertEquals(0, FileService.ReadBytes("missing.bin", true).length);
        assertTrue(FileService.ReadBytes("IxriZaSdkConfig.txt", true).length > 0);

        // With no OBB written yet, InitObb leaves it not ready.
        FileService.InitObb();
        assertFalse(ObbDownloader.GetInstance().IsObbReady());
        File obb = writeObb("assets/level1.txt", "first level", "assets/level2.txt", "second level");
        // InitObb has to run again to pick up the file written after the first call.
        FileService.InitObb();
        assertTrue(FileService.IsObbReady());
        // Names are looked up below "assets/": "level2.txt" finds the entry "assets/level2.txt".
        assertTrue(FileService.ExistsInObb("level2.txt"));
        assertFalse(FileService.ExistsInObb("level3.txt"));
        assertArrayEquals("first level".getBytes(StandardCharsets.UTF_8), FileService.ReadBytesFromObb("level1.txt", true));
        // One value per entry name, in order. An entry that is not in the zip gives -1.
        long[] crcs = FileService.GetZipFileEntriesCrc(obb.getPath(), "assets/level1.txt", "assets/none");
        assertTrue(crcs[0] > 0);
        assertEquals(-1, crcs[1]);
        // Deleted, so later tests in the same run find no OBB.
        obb.delete();
    }

    private File writeObb(String... namesAndTexts) throws Exception {
        // The file is written to the activity's getObbDir() with a main.*.<package>.obb name.
        File obb = new File(game.getObbDir(), "main.213." + game.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The arguments come in pairs: an entry name, then its text. An odd count makes
            // namesAndTexts[i + 1] throw.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return obb;
    }

    @Test
    public void obbDownloadIsRefusedByTheLicenceCheck() {
        // FetchObb only asks for ObbDownloadService. Robolectric records the start without running
        // it, so the test builds the service from the recorded intent.
        ObbDownloader.GetInstance().FetchObb("game-public-key", new byte[]{1, 2, 3});
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ObbDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ObbDownloadService.class, service).create().startCommand(0, 1);
        // Moves the main looper one second on, so the service's posted and delayed work runs
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(UnityPlayer.sentMessages.contains("PlatformCallReceiver.OnObbDownLoadStateChanged {15}"));
        // The controls reach the service once connected: an abort ends the download.
        ObbDownloader.GetInstance().RequestAbortDownload();
        // The abort is handled on the main looper, so it has to run before its message appears.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sentMessages.contains("PlatformCallReceiver.OnObbDownLoadStateChanged {18}"));
    }

    @Test
    public void pickedPhotoIsCroppedSavedAndSentToUnity() {
        // PickPhoto only starts JumpActivity. Its intent is recorded, so the test builds the
        // activity from it, and does the same for the crop step below.
        Jni.GetInstance().PickPhoto();
        Intent jump = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JumpActivity album = Robolectric.buildActivity(JumpActivity.class, jump).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image comes back as a content URI, which leads JumpActivity to start the crop
        // step.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent cropJump = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JumpActivity crop = Robolectric.buildActivity(JumpActivity.class, cropJump).setup().get();
        Intent cropIntent = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        // The crop result carries a 100x100 bitmap in the "data" extra.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        shadowOf(crop).receiveResult(cropIntent, Activity.RESULT_OK, cropped);

        // The newest message must be the photo callback, whose text after the first space is the
        // saved file's path.
        String sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertTrue(sent.startsWith("PlatformCallReceiver.OnPhotoBack "));
        // The cropped image must have been written to a file at that path.
        assertTrue(new File(sent.substring(sent.indexOf(' ') + 1)).isFile());
    }
}
