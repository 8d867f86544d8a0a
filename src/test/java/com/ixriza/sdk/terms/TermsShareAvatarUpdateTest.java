/*
 * Exercises the terms, share, avatar and update bridges end to end. Each test makes a Unity bridge
 * call and acts as the user or the platform through Robolectric shadows: dialogs, started
 * activities and their results, installed packages and files. It then reads the answer Unity got.
 * Answers are found in UnityPlayer.sentMessages by their code; message() waits for the newest
 * match and returns its data object. Tests that expect a second answer under the same code clear
 * the list first, so the earlier answer can't satisfy the wait.
 */
package com.ixriza.sdk.terms;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Policy terms, share, avatar and game update, each from the Unity bridge call down to the
 * stand-in servers and back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsShareAvatarUpdateTest {

    private UnityPlayerActivity activity;

    @Before
    public void start() {
        activity = GameHost.startGame().get();
        // Cleared so earlier tests' messages can't match a code.
        UnityPlayer.sentMessages.clear();
    }

    private static String call(String bridge, String method, String json) throws Exception {
        // Returns the bridge's direct return value, used by calls that answer at once, such as
        // getAvatarURLWithPath and checkOBB.
        return OneMTSDKUnityBridge.call(bridge, method, json);
    }

    /** The data of the last message sent to Unity under the code, waiting for it. */
    private static JSONObject message(int code) throws Exception {
        // The trailing comma keeps code 140 from matching 1401 and the like.
        String key = "{\"code\":" + code + ",";
        assertTrue("no " + code, GameHost.runUntil(() -> last(key) != null));
        String line = last(key);
        // The message text has something before its JSON, so parsing starts at the first brace;
        // only the data object is returned.
        return new JSONObject(line.substring(line.indexOf('{'))).getJSONObject("data");
    }

    private static String last(String key) {
        // Holds the list's monitor while scanning it.
        synchronized (UnityPlayer.sentMessages) {
            // Scans from the newest entry back so the most recent match wins; null if none
            // matches.
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.sentMessages.get(i).contains(key)) {
                    return UnityPlayer.sentMessages.get(i);
                }
            }
        }
        return null;
    }

    @Test
    public void refusingTheTermsTellsUnity() throws Exception {
        call("IxriZaTermsBridge", "showPolicyTerms", null);
        // Lets the bridge post its dialog before it is read.
        GameHost.idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ProtocolDialog);
        WebView page = terms.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18765/terms/privacy?lang=en", shadowOf(page).getLastLoadedUrl());
        // Cancel on the terms dialog opens a refuse dialog; its OK then sends isAgree false under
        // code 800.
        terms.findViewById(R.id.cancel_btn).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertTrue(refuse instanceof RefuseDialog);
        refuse.findViewById(R.id.ok_btn).performClick();
        assertEquals(false, message(800).getBoolean("isAgree"));
    }

    @Test
    public void sharingHandsTheLinkToTheChooserAndPhotosToThePlatformApp() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The argument is loose JSON, with unquoted keys and single quotes, which org.json
        // accepts.
        call("IxriZaShareBridge", "shareLink", "{platform:8,url:'https://game.example/invite',title:'Join',content:'Play with me',imageUrl:''}");
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Platform 8 goes through a chooser whose wrapped intent carries the content, a newline,
        // then the URL as its text.
        assertEquals("Play with me\nhttps://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        // RESULT_OK from the chooser is reported as result 0.
        assertEquals(0, message(600).getInt("result"));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With this package installed, the platform-3 photo share goes straight to that app.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        File photo = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UnityPlayer.sentMessages.clear();
        call("IxriZaShareBridge", "sharePhoto", "{platform:3,imageLocalPath:'" + photo + "'}");
        // An explicit intent to com.whatsapp with the photo as EXTRA_STREAM; canceling it reports
        // result 2.
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        shadow.receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals(2, message(600).getInt("result"));
    }

    @Test
    public void sharingToAMissingAppOrAnUnknownPlatformFails() throws Exception {
        call("IxriZaShareBridge", "shareLink", "{platform:1,url:'https://game.example',title:'t',content:'c',imageUrl:''}");
        // Platform 1, whose app isn't installed, answers 3; platform 4 answers 7.
        assertEquals(3, message(600).getInt("result"));
        call("IxriZaShareBridge", "shareLink", "{platform:4,url:'https://game.example',title:'t',content:'c',imageUrl:''}");
        assertEquals(7, message(600).getInt("result"));
    }

    @Test
    public void aPickedAvatarIsCroppedUploadedServedAndFrozenByReports() throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        ComponentName gallery = new ComponentName("gallery.app", "gallery.app.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sets the crop size before picking; the served avatar must be 64 by 64 though the picked
        // image is 300 by 200.
        call("IxriZaAvatarBridge", "initAvatar", "{cropSize:64}");
        call("IxriZaAvatarBridge", "pickAvatar", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pick.getAction(), started.intent.getAction());
        // Hands back the picked file's Uri as the gallery would; crop and upload then report under
        // code 1400.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JSONObject uploaded = message(1400);
        assertEquals(0, uploaded.getInt("resCode"));
        assertEquals(1, uploaded.getInt("status"));

        // Turns the uploaded avatarUrl into the full URL the server serves it at.
        String url = call("IxriZaAvatarBridge", "getAvatarURLWithPath", "{url:'" + uploaded.getString("avatarUrl") + "'}");
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/avatar/files/"));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(64, served.getWidth());
            assertEquals(64, served.getHeight());
        }
        // Three reports of the same URL each succeed with resCode 0; afterwards the latest-info
        // status is 3.
        for (int i = 0; i < 3; i++) {
            UnityPlayer.sentMessages.clear();
            call("IxriZaAvatarBridge", "reportAvatarWithURL", "{url:'" + url + "'}");
            assertEquals(0, message(1401).getInt("resCode"));
        }
        call("IxriZaAvatarBridge", "getLastestAvatarInfo", null);
        assertEquals(3, message(1402).getInt("status"));
    }

    @Test
    public void avatarWithoutAGalleryOrAKnownAvatarFails() throws Exception {
        call("IxriZaAvatarBridge", "pickAvatar", null);
        assertEquals(2, message(1400).getInt("resCode"));
        // An avatar URL the server doesn't know answers resCode 5.
        call("IxriZaAvatarBridge", "reportAvatarWithURL", "{url:'nobody/1.jpg'}");
        assertEquals(5, message(1401).getInt("resCode"));
    }

    @Test
    public void thePatchIsDownloadedUnzippedAndPutInPlaceOnce() throws Exception {
        File patchDir = new File(activity.getFilesDir(), "game/patch");
        call("IxriZaUpdateBridge", "initUpdate", "{unzipPatchDir:'" + patchDir + "'}");
        // Lets initUpdate finish before the workflow starts.
        GameHost.idle();
        call("IxriZaUpdateBridge", "executeUpdateWorkflow", "{gameVersion:'2.0.9'}");
        // First run against 2.0.9: result 1, update info naming patch p1, and a progress message
        // with a positive total.
        JSONObject result = message(1501);
        assertEquals(1, result.getInt("resultCode"));
        assertTrue(message(1502).getString("updateInfo").contains("\"patchVersion\":\"p1\""));
        JSONObject progress = message(1500);
        assertTrue(progress.getLong("total") > 0);
        // renamePatchDir answers "true" and leaves the unpacked patch at the configured dir, where
        // the script file can be read.
        assertEquals(true, Boolean.valueOf(call("IxriZaUpdateBridge", "renamePatchDir", null)));
        assertEquals(patchDir.getPath(), call("IxriZaUpdateBridge", "getPatchFilePath", null));
        assertTrue(new String(Files.readAllBytes(new File(patchDir, "scripts/reward.lua").toPath())).contains("rewardPopupOnce"));

        UnityPlayer.sentMessages.clear();
        // Same game version again: the patch is already in place, so the result is 0.
        call("IxriZaUpdateBridge", "executeUpdateWorkflow", "{gameVersion:'2.0.9'}");
        assertEquals(0, message(1501).getInt("resultCode"));
    }

    @Test
    public void theObbIsMissingUntilItIsInTheObbDir() throws Exception {
        File unzipped = new File(activity.getFilesDir(), "obb");
        call("IxriZaUpdateBridge", "initUpdate", "{unzipObbDir:'" + unzipped + "'}");
        GameHost.idle();
        // No obb file yet: checkOBB is "false" and the download check answers 13.
        assertEquals("false", call("IxriZaUpdateBridge", "checkOBB", null));
        call("IxriZaUpdateBridge", "checkAndDownloadOBB", null);
        assertEquals(13, message(1501).getInt("resultCode"));

        // Uses the activity's obb dir, or Android/obb/<package> under external storage when that
        // is null; the file name is main.213.<package>.obb.
        File obb = new File(activity.getObbDir() != null ? activity.getObbDir()
                : new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName()),
                "main.213." + activity.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        // A zip with one three-byte entry, so unpacking can be checked by the entry's size.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/level1.bundle"));
            zip.write(new byte[] {1, 2, 3});
        }
        UnityPlayer.sentMessages.clear();
        call("IxriZaUpdateBridge", "checkAndDownloadOBB", null);
        // With the file present the check answers 3, the bridge reports its path, and the entry is
        // unzipped under the configured dir with its three bytes.
        assertEquals(3, message(1501).getInt("resultCode"));
        assertEquals(obb.getPath(), call("IxriZaUpdateBridge", "getObbFilePath", null));
        assertEquals(3, new File(unzipped, "assets/level1.bundle").length());
    }
}
