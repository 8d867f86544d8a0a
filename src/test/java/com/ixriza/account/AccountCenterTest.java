/*
 * Robolectric tests of the account screens opened through IxriZaAccountBridge calls, against a
 * server whose account and email endpoints the test drives directly. Each test starts a fresh game
 * with the security password turned on by the server config and logs in through AccountLoginTest.
 * It opens screens by catching the next started intent, then changes the server's accounts (binds,
 * new sessions, stored passwords) to see how the client reacts. GameHost.runUntil waits until a
 * condition holds, so the asserts after it see the finished network callbacks.
 */
package com.ixriza.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixriza.host.AccountEndpoints;
import com.ixriza.host.EmailEndpoints;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.user.base.R.id;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.testing.GameHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user center, switch / new game / bind screen, security password, bind status.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    @Before
    public void freshInstall() {
        // the server config turns the security password on for every server and VIP level
        JsonObject config = GameHost.server().serverConfig();
        JsonArray all = new JsonArray();
        all.add("all");
        config.addProperty("safePass", true);
        config.add("safePassServerList", all);
        config.add("safePassVipList", all);
        GameHost.server().setServerConfig(config);
        GameHost.startGame();
        // Account state and the endpoint accounts are reset after the start, so one test's logins
        // and binds do not reach the next.
        AccountManager.getInstance().reset();
        AccountManager.getInstance().saveV3LoginBusinessError(false);
        AccountEndpoints.reset();
    }

    private static Intent nextStarted() {
        // Idles first so that activities started by posted work are recorded; returns null when
        // none was started.
        GameHost.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity to resumed, and the idle then lets its first requests run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        GameHost.idle();
        return activity;
    }

    private static String call(String method, String json) throws Exception {
        // Goes through the bridge by class and method name, as the engine would.
        return OneMTSDKUnityBridge.call("IxriZaAccountBridge", method, json);
    }

    @Test
    public void userCenterNeedsAnAccountAndWarnsAGuestBeforeSwitching() throws Exception {
        AccountManager.getInstance().clear();
        // With no account the center is refused: no activity starts, and a toast says the data
        // could not be fetched.
        call("showUserCenter", null);
        assertNull(nextStarted());
        assertEquals(getString(R.string.sdk_failed_to_retrieve_data_tooltip), ShadowToast.getTextOfLatestToast());

        AccountLoginTest.login();
        call("showUserCenter", null);
        UserCenterActivity center = open(UserCenterActivity.class);
        // The bind entry is shown because the fresh login is a guest with nothing bound.
        assertTrue(center.findViewById(R.id.tv_bind).isShown());
        center.findViewById(R.id.switch_bt).performClick();
        // Switching as a guest first shows a warning dialog instead of starting the switch screen.
        assertNull(nextStarted());
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(id.tip_positive_btn).performClick();
        SelectAccountTypeActivity select = open(SelectAccountTypeActivity.class);
        // Opened from the switch button, the select screen shows the switch hint text.
        assertEquals(getString(R.string.sdk_switch_account_for_android_tooltip),
                ((TextView) select.findViewById(R.id.hint_tv)).getText().toString());
    }

    @Test
    public void bindScreenSyncsAGuestAndDisablesWhatTheServerBound() throws Exception {
        JSONObject login = AccountLoginTest.login();
        // Platform 1 is reported unbound here and bound once fb is bound below, while platform 2
        // stays unbound.
        assertEquals("false", call("getAccountBindStatus", "{\"platform\":1}"));
        // the player bound Facebook on another device since this login
        AccountEndpoints.bind(AccountEndpoints.account(login.getString("userId")), "fb", "Fiona Fb");

        call("showBindAccountView", null);
        SelectAccountTypeActivity select = open(SelectAccountTypeActivity.class);
        // Waits for the select screen's sync to disable the button, then the asserts below check
        // the result.
        GameHost.runUntil(() -> !select.findViewById(R.id.select_facebook_bt).isEnabled());
        View facebook = select.findViewById(R.id.select_facebook_bt);
        assertFalse(facebook.isEnabled());
        // An entry the server has bound is dimmed to 0.6 alpha and shows the bound account's name.
        assertEquals(0.6f, facebook.getAlpha(), 0.01);
        assertEquals("Fiona Fb", ((TextView) select.findViewById(R.id.facebook_tv)).getText().toString());
        assertTrue(select.findViewById(R.id.select_email_bt).isEnabled());
        assertEquals("true", call("getAccountBindStatus", "{\"platform\":1}"));
        assertEquals("false", call("getAccountBindStatus", "{\"platform\":2}"));
        // The sync also updated the stored status that the bridge reports.
        assertEquals("true", call("isAccountBind", null));

        call("showUserCenter", null);
        UserCenterActivity center = open(UserCenterActivity.class);
        assertTrue(((TextView) center.findViewById(R.id.normal_facebook_status_tv)).getText().toString().startsWith("Fiona Fb"));
        assertEquals(View.GONE, center.findViewById(R.id.googleplay_container).getVisibility());
    }

    @Test
    public void expiredSessionLeavesTheBindScreenOnTheStoredAccount() throws Exception {
        JSONObject login = AccountLoginTest.login();
        AccountEndpoints.Account account = AccountEndpoints.account(login.getString("userId"));
        AccountEndpoints.bind(account, "fb", "Fiona Fb");
        // newSession expires this login's session on the server before the screen syncs.
        account.newSession();

        call("showBindAccountView", null);
        SelectAccountTypeActivity select = open(SelectAccountTypeActivity.class);
        // The sync request must be sent, and its response must not change the screen.
        assertTrue(GameHost.runUntil(() -> GameHost.server().received().stream()
                .anyMatch(r -> r.path.equals("/v5/passport/sync"))));
        long end = System.currentTimeMillis() + 1000;
        // Real time is used, so any late callback from the refused sync has a full second to land.
        GameHost.runUntil(() -> System.currentTimeMillis() > end);
        assertTrue(select.findViewById(R.id.select_facebook_bt).isEnabled());
        // The stored account keeps no bind, since the expired session's sync changed nothing.
        assertEquals("false", call("isAccountBind", null));
    }

    @Test
    public void securityPasswordIsSetThenGuardsEmailAndBindActions() throws Exception {
        JSONObject login = AccountLoginTest.login();
        AccountEndpoints.bind(AccountEndpoints.account(login.getString("userId")), "email", "fiona@example.com");
        // A second login, so the client learns of the email bind.
        AccountLoginTest.login();
        // The guard checks below only apply once the game reports a role online, as the next test
        // shows.
        OneMTSDK.gameOnline("Fiona", "p1", "s1", "3", "5");

        call("showUserCenter", null);
        UserCenterActivity center = open(UserCenterActivity.class);
        assertTrue(center.findViewById(R.id.security_pwd_container).isShown());
        center.findViewById(R.id.security_pwd_switch_btn).performClick();
        Dialog set = ShadowDialog.getLatestDialog();
        // The request count is taken so the blank submit can be shown to send nothing.
        int requests = GameHost.server().received().size();
        set.findViewById(id.confirm_btn).performClick();
        assertEquals(getString(com.ixriza.sdk.user.base.R.string.sdk_new_password_cannot_be_blank_message),
                ShadowToast.getTextOfLatestToast());
        // A blank password is rejected locally with a toast, before any request.
        assertEquals(requests, GameHost.server().received().size());
        ((EditText) set.findViewById(id.security_pwd)).setText("secret123");
        ((EditText) set.findViewById(id.re_security_pwd)).setText("secret123");
        set.findViewById(id.confirm_btn).performClick();
        assertTrue(GameHost.runUntil(() -> SecurityPwdManager.getInstance().isUserEnableSecurityPwd()));
        // Both the client flag and the server account must show the password switched on.
        assertTrue(AccountEndpoints.account(login.getString("userId")).safePassOn);
        assertTrue(((CompoundButton) center.findViewById(R.id.security_pwd_switch_btn)).isChecked());

        // changing the email password asks for the security password; a wrong one is refused
        center.findViewById(R.id.normal_change_pwd_tv).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        EditText password = verify.findViewById(id.security_pwd);
        password.setText("wrongpass");
        verify.findViewById(id.confirm_btn).performClick();
        assertTrue(GameHost.runUntil(() -> "Incorrect security password".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong password keeps the dialog open for another try.
        assertTrue(verify.isShowing());

        // the right one replays the action: the change-password dialog opens
        password.setText("secret123");
        verify.findViewById(id.confirm_btn).performClick();
        assertTrue(GameHost.runUntil(() -> !verify.isShowing()));
        // After the right password, the action that asked for it is run.
        assertEquals("ModifyEmailPwdDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());

        // a bind click waits for the password too
        call("showBindAccountView", null);
        SelectAccountTypeActivity select = open(SelectAccountTypeActivity.class);
        select.findViewById(R.id.select_facebook_bt).performClick();
        assertEquals("VerifySecurityPwdDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        // The bind click shows the verify dialog and starts nothing until the check is passed.
        assertNull(nextStarted());
    }

    @Test
    public void securityPasswordIsChangedThenClosedByPasswordOrMailedCode() throws Exception {
        JSONObject login = AccountLoginTest.login();
        AccountEndpoints.Account account = AccountEndpoints.account(login.getString("userId"));
        AccountEndpoints.bind(account, "email", "fiona@example.com");
        // the player set the code on another device: the next login reads it from the server
        account.safePass = PwdUtil.encryptSDKPwd("secret123");
        // Stored in the same encrypted form that the client's PwdUtil makes, together with the
        // switch flag.
        account.safePassOn = true;
        AccountLoginTest.login();
        // The switch turns on from the server's state alone, with no local setup.
        assertTrue(GameHost.runUntil(() -> SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()));
        // before the game is online the code guards nothing: the email dialog opens at once
        IxriZaCore.clearGameUserInfo();
        call("showUserCenter", null);
        open(UserCenterActivity.class).findViewById(R.id.normal_verify_email_tv).performClick();
        // Closed so that the later check for a showing VerifyEmailDialog only sees one replayed by
        // the password check.
        ShadowDialog.getLatestDialog().dismiss();
        OneMTSDK.gameOnline("Fiona", "p1", "s1", "3", "5");

        // the code checked for a bind replays the bind click only, not that earlier email action
        call("showBindAccountView", null);
        SelectAccountTypeActivity select = open(SelectAccountTypeActivity.class);
        select.findViewById(R.id.select_facebook_bt).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        confirm(verify, id.security_pwd, "secret123");
        assertTrue(GameHost.runUntil(() -> !verify.isShowing()));
        // Passing the check started an activity for a result from the select screen.
        assertNotNull(shadowOf(select).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.getClass().getSimpleName().equals("VerifyEmailDialog")));

        call("showUserCenter", null);
        UserCenterActivity center = open(UserCenterActivity.class);
        assertTrue(((CompoundButton) center.findViewById(R.id.security_pwd_switch_btn)).isChecked());
        center.findViewById(R.id.change_security_pwd_tv).performClick();
        Dialog modify = ShadowDialog.getLatestDialog();
        ((EditText) modify.findViewById(id.new_security_pwd)).setText("newpass9");
        ((EditText) modify.findViewById(id.re_security_pwd)).setText("newpass9");
        // The old password is filled in last, so the new-password fields keep their text across
        // both attempts.
        confirm(modify, id.old_security_pwd, "wrong123");
        assertTrue(GameHost.runUntil(() -> "Incorrect security password".equals(ShadowToast.getTextOfLatestToast())));
        confirm(modify, id.old_security_pwd, "secret123");
        assertTrue(GameHost.runUntil(() -> !modify.isShowing()));
        // The server now holds the new password in encrypted form.
        assertEquals(PwdUtil.encryptSDKPwd("newpass9"), account.safePass);

        // closing: the old code is refused, the right one too once the session has expired
        center.findViewById(R.id.security_pwd_switch_btn).performClick();
        Dialog close = ShadowDialog.getLatestDialog();
        // The password from before the change no longer passes the close dialog.
        confirm(close, id.security_pwd, "secret123");
        assertTrue(GameHost.runUntil(() -> "Incorrect security password".equals(ShadowToast.getTextOfLatestToast())));
        account.newSession();
        confirm(close, id.security_pwd, "newpass9");
        assertTrue(GameHost.runUntil(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast())));
        // A session error leaves the dialog open and the server switch on.
        assertTrue(close.isShowing());
        assertTrue(account.safePassOn);
        // Closed by its close icon, so the next switch click opens a new dialog.
        close.findViewById(id.iv_close).performClick();

        // signed in again, it is closed by the code mailed to the bound address
        AccountLoginTest.login();
        // The login just before gives a valid session again for the mailed-code path.
        center.findViewById(R.id.security_pwd_switch_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(id.close_security_pwd_by_email).performClick();
        Dialog byEmail = ShadowDialog.getLatestDialog();
        // Waits until the server has mailed the code before any attempt.
        assertTrue(GameHost.runUntil(() -> !EmailEndpoints.mailsTo("fiona@example.com").isEmpty()));
        // A code that was not mailed is refused with a toast.
        confirm(byEmail, id.security_pwd, "000000");
        assertTrue(GameHost.runUntil(() -> "Incorrect verification code".equals(ShadowToast.getTextOfLatestToast())));
        confirm(byEmail, id.security_pwd, EmailEndpoints.mailsTo("fiona@example.com").get(0).text);
        // The mailed code turns the password off on the server and closes the dialog.
        assertTrue(GameHost.runUntil(() -> !account.safePassOn && !byEmail.isShowing()));
        assertFalse(((CompoundButton) center.findViewById(R.id.security_pwd_switch_btn)).isChecked());
    }

    /**
     * Sets one field, then presses the dialog's confirm button; other fields keep their text.
     */
    private static void confirm(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(id.confirm_btn).performClick();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
