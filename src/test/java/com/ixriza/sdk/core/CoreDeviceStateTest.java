/*
 * Exercises core services on a started game: the identifier set, the game language and the runtime
 * permission flow of PermissionActivity. Identifiers are compared with each other rather than with
 * fixed values, since a fresh install's sdid is generated. The permission part plays the system by
 * hand. It builds the activity from the intent the SDK started, taps the SDK's dialogs and feeds
 * results back through answer, so each request, refusal and retry happens in an order the test
 * controls.
 */
package com.ixriza.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Core services after the start: device identifiers, the game language, a runtime permission asked
 * again after a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDeviceStateTest {

    @Test
    public void identifiersLanguageAndARetriedPermission() {
        UnityPlayerActivity game = GameHost.startGame().get();

        // Identifiers: the auth id is the sdid, the device id its md5, both stable.
        IxriZaIdentifier identifier = IxriZaIdentifier.getInstance(game);
        // A fresh install's id comes from a background lookup (the ad id, else a new UUID).
        assertTrue(GameHost.runUntil(() -> !android.text.TextUtils.isEmpty(identifier.getSdIdSync())));
        String sdid = identifier.getSdId();
        assertFalse(sdid.isEmpty());
        assertEquals(sdid, identifier.getAuthId());
        assertEquals(EncryptUtil.md5(identifier.getAuthId()), identifier.getDeviceId());
        // A second getInstance gives the same sdid, so the id is not made again on each lookup.
        assertEquals(sdid, IxriZaIdentifier.getInstance(game).getSdIdSync());

        // Language: the game's language reaches its resources and the cache; an unknown index
        // changes nothing.
        OneMTSDK.setGameLanguage(IxriZaLanguage.FRENCH);
        assertEquals("fr", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", IxriZaLanguage.getLanguageCodeByCache(game));
        OneMTSDK.setGameLanguage(99);
        assertEquals(IxriZaLanguage.FRENCH, IxriZaCore.getGameLanguage());

        // Permission: reason, refusal with a rationale, retry, granted.
        List<String> results = new ArrayList<>();
        // Records each outcome as text, so the final list shows both which callback ran and how
        // many times.
        OnPermissionResultListener listener = new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied(List<String> permissions) {
                results.add("denied " + permissions);
            }
        };
        IxriZaPermission.requestRecordAudioPermission(game, listener);
        // The SDK starts the prompt from the application, so the intent is taken from the
        // application's shadow and not from the game's.
        Intent prompt = shadowOf(IxriZaCore.getApplication()).getNextStartedActivity();
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        // The first positive tap is on the reason dialog, and the activity requests RECORD_AUDIO
        // only after it.
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // With a rationale to show, the refusal below leads to a second dialog instead of ending
        // the request.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        answer(permissionActivity, request, PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_POSITIVE);
        request = shadowOf(permissionActivity).getLastRequestedPermission();
        assertNotNull(request);
        answer(permissionActivity, request, PackageManager.PERMISSION_GRANTED);
        // Only "granted" is recorded: the refusal that led to the retry was not passed to
        // onDenied.
        assertEquals("[granted]", results.toString());
        assertTrue(permissionActivity.isFinishing());

        // Two at once, one refused: the retry asks for that one alone.
        shadowOf(IxriZaCore.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WRITE_EXTERNAL_STORAGE was denied just above, so the SDK's check finds it not held and
        // includes it in this request.
        IxriZaPermission.requestBaseAndSDCardPermission(game, listener);
        prompt = shadowOf(IxriZaCore.getApplication()).getNextStartedActivity();
        permissionActivity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        click(AlertDialog.BUTTON_POSITIVE);
        request = shadowOf(permissionActivity).getLastRequestedPermission();
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Results pair with requestedPermissions by position, so this grants the first requested
        // permission and refuses the second. The second must be WRITE_EXTERNAL_STORAGE for the
        // retry to ask for it alone.
        answer(permissionActivity, request, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Answers the prompt as the system does, through the activity's result dispatch, which also
     * closes the open request (a request made while one is open gets an empty answer at once).
     */
    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int... results) {
        // The extras use the keys of the platform's permission result, with names and results
        // paired by index, so the results array needs one entry for each requested permission.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // dispatchActivityResult is a hidden Activity method, so it is called by reflection. The
        // "@android:requestPermissions:" who string routes the result to the permission callback.
        // The argument list must match the method's signature on the Android level Robolectric
        // runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "answer"));
    }

    /**
     * Uses the latest dialog, so each call taps whichever dialog the previous step left open.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the tap posts, such as the next permission request, before the test
        // looks for it.
        GameHost.idle();
    }
}
