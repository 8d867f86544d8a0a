/*
 * Starts the host activity against GameHost's server and follows it to the permission screen it
 * launches. The test accepts the rationale dialog, denies the system request and presses the
 * negative button of the next dialog; the host activity must then be finishing.
 */
package and.ixriza.dayofsurvivalz;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user refuses the storage permission that the start asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDeniedTest {

    @Test
    public void deniedStoragePermissionClosesTheGame() {
        GameHost.server();
        // setup runs create through resume, and the first activity this starts must be
        // PermissionActivity.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        // Built from the captured intent, so it gets the same extras the host sent.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        // The reason first, then the system prompt.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        // Robolectric records the request instead of showing a system prompt; its code and
        // permissions are fed back here with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button of the dialog shown after the denial is what closes the game.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        assertTrue(activity.isFinishing());
    }
}
