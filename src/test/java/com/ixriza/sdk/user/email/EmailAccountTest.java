package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.ixriza.host.EmailEndpoints;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.email.dialog.EmailDialog;
import com.ixriza.sdk.user.email.dialog.ResetPasswordDialog;
import com.ixriza.sdk.user.email.emaillist.UserListInfo;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email account jobs from the game's start: register, bind, login/switch, reset, change, verify. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    /**
     * Counter appended by unique so that two addresses made in the same JVM differ even when the
     * nanoTime part repeats; being static, it keeps growing across tests.
     */
    private static int serial;
    /**
     * The game's activity, used as the context for the direct loginWithEmail call.
     */
    private Activity game;

    @Before
    public void startAsGuest() throws Exception {
        // Cleared under the same lock that sent reads with, so messages from an earlier test can't
        // satisfy this test's checks.
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
        game = GameHost.startGame().get();
        com.ixriza.host.AccountEndpoints.reset(); // each test's device signs in as a new guest
        // Setup returns only once the guest login has been reported to Unity as action 0, so every
        // test begins logged in.
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "login", null);
        assertTrue(GameHost.runUntil(() -> sent("\"action\":0")));
    }

    @Test
    public void newGameRegistersEmailAccount() throws Exception {
        String email = unique("ann");
        EmailDialog dialog = emailFrom("showStartNewGameView");
        // An address with no dot after the at sign must be refused before any request: the test
        // expects the format toast and no /email/check call.
        type(dialog, R.id.etEmail, "ann@example");
        click(dialog, R.id.btnSend);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sdk_email_format_invalid_message),
                ShadowToast.getTextOfLatestToast());
        assertFalse(requested("/email/check"));

        // A null code makes setPassword type the code from the newest mail to this address.
        setPassword(dialog, email, "secret1", null);
        assertTrue(GameHost.runUntil(() -> sent("\"action\":2")));
        assertEquals(email, AccountManager.getInstance().getLoginedAccount().getName());
        assertTrue(EmailManager.getInstance().getEmailListInfo().contains(email));
    }

    @Test
    public void emailPageIsKeptWhenRecreated() throws Exception {
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "showStartNewGameView", null);
        // The selection screen is opened here without emailFrom because the EmailDialog's
        // controller is needed below to recreate it.
        opened(SelectAccountTypeActivity.class).findViewById(com.ixriza.sdk.entry.R.id.select_email_bt).performClick();
        GameHost.idle();
        // As a rotation does: the page comes back with its restored fragment, and only that one.
        EmailDialog dialog = started(EmailDialog.class).recreate().get();
        // One fragment only: a second one would mean the page added its fragment again on top of
        // the restored one.
        assertEquals(1, dialog.getSupportFragmentManager().getFragments().size());
        setPassword(dialog, unique("turn"), "secret1", null);
        assertTrue(GameHost.runUntil(() -> sent("\"action\":2")));
    }

    @Test
    public void wrongCodeDoesNotRegister() throws Exception {
        // The given code replaces the mailed one, so the server's verdict on it decides the toast
        // and the guest stays logged in.
        setPassword(emailFrom("showStartNewGameView"), unique("wrong"), "secret1", "000000");
        assertTrue(GameHost.runUntil(() -> "Incorrect verification code.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AccountManager.getInstance().getLoginedAccount().isGuest());
    }

    @Test
    public void guestBindsEmail() throws Exception {
        String email = unique("bind");
        // Taken before binding so the test can show that binding keeps the guest's user id instead
        // of creating a new account.
        String guest = AccountManager.getInstance().getUserId();
        setPassword(emailFrom("showBindAccountView"), email, "secret1", null);
        // sent checks each fragment on its own, so action 1 and platform 0 may come from different
        // messages.
        assertTrue(GameHost.runUntil(() -> sent("\"action\":1") && sent("\"platform\":0")));
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        assertEquals(guest, account.getUserId());
        assertEquals(email, account.getName());
    }

    @Test
    public void switchLogsInBySavedSessionAndDropsAnExpiredOne() throws Exception {
        String ann = register(unique("ann"), "secret1");
        String bob = register(unique("bob"), "secret2");
        // Read from ann's saved session now, while that session is still stored.
        String annUser = userOf(ann);

        EmailDialog dialog = emailFrom("showSwitchAccountView");
        pick(dialog, ann);
        // No password is typed: the send logs in with the session saved for the picked address.
        click(dialog, R.id.btnSend);
        assertTrue(GameHost.runUntil(() -> annUser.equals(AccountManager.getInstance().getUserId())));

        // bob's session ends elsewhere: picking him fails, and his saved session is dropped
        EmailEndpoints.endSessions(bob);
        dialog = emailFrom("showSwitchAccountView");
        pick(dialog, bob);
        click(dialog, R.id.btnSend);
        assertTrue(GameHost.runUntil(() -> TextUtils.isEmpty(EmailManager.getInstance().getEmailAutoLoginSession(bob))));
        // The failed switch to bob leaves ann logged in.
        assertEquals(annUser, AccountManager.getInstance().getUserId());

        // The same dialog is still on bob, now asking for a password; a wrong one gives the toast
        // and empties the field.
        type(dialog, R.id.pwd_ed, "wrongpw");
        click(dialog, R.id.btnSend);
        assertTrue(GameHost.runUntil(() -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(dialog, R.id.pwd_ed));
        type(dialog, R.id.pwd_ed, "secret2");
        click(dialog, R.id.btnSend);
        assertTrue(GameHost.runUntil(() -> bob.equals(AccountManager.getInstance().getLoginedAccount().getName())));
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        String email = register(unique("reset"), "secret1");
        // The second registration becomes the logged-in account, so the reset concerns an account
        // that isn't logged in; the session taken next shows the reset leaves the current login
        // alone.
        register(unique("other"), "secret2"); // logged in as another account
        String session = AccountManager.getInstance().getLoginedAccount().getSessionId();
        EmailDialog dialog = emailFrom("showSwitchAccountView");
        type(dialog, R.id.email_ed, email);
        click(dialog, R.id.forgot_pwd_tv);
        ResetPasswordDialog reset = opened(ResetPasswordDialog.class);
        type(reset, R.id.etEmail, email);
        click(reset, R.id.btnSend);
        // Sending shows a tip dialog whose positive button leads on to the code and new-password
        // fields.
        assertTrue(GameHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(com.ixriza.sdk.user.base.R.id.tip_positive_btn).performClick();
        GameHost.runUntil(() -> reset.findViewById(R.id.etVCode) != null);
        type(reset, R.id.etPwd, "newpass1");
        type(reset, R.id.etPwdConfirm, "newpass1");
        // Here the newest mail holds the reset code.
        type(reset, R.id.etVCode, lastMail(email));
        click(reset, R.id.btnSend);
        assertTrue(GameHost.runUntil(reset::isFinishing));
        // The reset drops the saved session of the reset address, while the current login keeps
        // its session id.
        assertTrue(TextUtils.isEmpty(EmailManager.getInstance().getEmailAutoLoginSession(email)));
        assertEquals(session, AccountManager.getInstance().getLoginedAccount().getSessionId());

        EmailManager.getInstance().loginWithEmail(game, email, "newpass1", null);
        // Waits for both the passport login request and the action 2 message to Unity.
        assertTrue(GameHost.runUntil(() -> requested("/v5/passport/login") && sent("\"action\":2")));
    }

    @Test
    public void changePasswordAndVerifyEmailFromUserCenter() throws Exception {
        String email = register(unique("change"), "secret1");
        // The saved session before the change; after action 3 a different session must be stored
        // for the same address.
        String oldSession = EmailManager.getInstance().getEmailAutoLoginSession(email);
        Dialog change = fromUserCenter(R.id.normal_change_pwd_tv);
        type(change, R.id.etPassword, "secret1");
        type(change, R.id.etNewPassword, "secret9");
        type(change, R.id.etReNewPassword, "secret9");
        change.findViewById(R.id.btnDone).performClick();
        assertTrue(GameHost.runUntil(() -> sent("\"action\":3")));
        assertFalse(oldSession.equals(EmailManager.getInstance().getEmailAutoLoginSession(email)));

        Dialog verify = fromUserCenter(R.id.normal_verify_email_tv);
        // The verify page comes prefilled with the logged-in account's address.
        assertEquals(email, text(verify, R.id.etEmail));
        verify.findViewById(R.id.btnDone).performClick();
        // Registration already mailed a code, so the wait is for a newest mail of kind verify
        // rather than for any mail.
        assertTrue(GameHost.runUntil(() -> !EmailEndpoints.mailsTo(email).isEmpty()
                && "verify".equals(EmailEndpoints.mailsTo(email).get(EmailEndpoints.mailsTo(email).size() - 1).kind)));
        HttpURLConnection link = (HttpURLConnection) new URL(lastMail(email)).openConnection();
        assertEquals(200, link.getResponseCode());
        link.disconnect();
        // the address is verified now: asking again refreshes the account, which shows it
        verify = fromUserCenter(R.id.normal_verify_email_tv);
        verify.findViewById(R.id.btnDone).performClick();
        assertTrue(GameHost.runUntil(() -> email.equals(AccountManager.getInstance().getLoginedAccount().getEmail())));
    }

    /** Opens the account-type screen through the engine call, and the email row on it. */
    private EmailDialog emailFrom(String view) throws Exception {
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", view, null);
        SelectAccountTypeActivity select = opened(SelectAccountTypeActivity.class);
        select.findViewById(com.ixriza.sdk.entry.R.id.select_email_bt).performClick();
        // Lets the click queue the EmailDialog launch before opened scans the started activities.
        GameHost.idle();
        return opened(EmailDialog.class);
    }

    /** From the email input page: the address, then the password twice and the mailed (or given) code. */
    private void setPassword(EmailDialog dialog, String email, String password, String code) {
        // The mail count before sending, so the wait below needs a new mail rather than one left
        // from an earlier step with the same address.
        int mails = EmailEndpoints.mailsTo(email).size();
        type(dialog, R.id.etEmail, email);
        click(dialog, R.id.btnSend);
        // Both conditions matter: the code must have been mailed and the page must have moved on
        // to the password fields.
        assertTrue(GameHost.runUntil(() -> EmailEndpoints.mailsTo(email).size() > mails && dialog.findViewById(R.id.etPwd) != null));
        type(dialog, R.id.etPwd, password);
        type(dialog, R.id.etPwdConfirm, password);
        type(dialog, R.id.etVCode, code != null ? code : lastMail(email));
        click(dialog, R.id.btnSend);
    }

    /** A new email account, registered and logged in through the new game screen. */
    private String register(String email, String password) throws Exception {
        setPassword(emailFrom("showStartNewGameView"), email, password, null);
        assertTrue(GameHost.runUntil(() -> email.equals(AccountManager.getInstance().getLoginedAccount().getName())));
        return email;
    }

    /** Chooses a saved account in the switch page's drop-down. */
    private void pick(EmailDialog dialog, String email) {
        click(dialog, R.id.ibPull);
        // The drop-down is a popup window, found as the application's latest one.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvUserList);
        // Every row with the address is clicked; if none matches, nothing is picked and no error
        // is raised.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (email.equals(((UserListInfo) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        GameHost.idle();
    }

    /**
     * Opens the user center by engine call, clicks one of its rows and returns the latest dialog
     * shown, taken as the page that row opened.
     */
    private Dialog fromUserCenter(int row) throws Exception {
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "showUserCenter", null);
        UserCenterActivity center = opened(UserCenterActivity.class);
        center.findViewById(row).performClick();
        GameHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The activity of this class that the program started last, created and shown. */
    private static <T extends Activity> T opened(Class<T> type) {
        return started(type).get();
    }

    /**
     * Intents are consumed in launch order and those of other classes are thrown away, so an
     * activity skipped here can't be found later. The match is built with setup, which takes it
     * through create, start and resume. If none matches, an AssertionError is thrown.
     */
    private static <T extends Activity> ActivityController<T> started(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
                GameHost.idle();
                return activity;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static String unique(String name) {
        return name + (++serial) + "x" + System.nanoTime() % 100000 + "@example.com";
    }

    /**
     * Takes the text before the first "IxriZa" in the saved session as the user id; without a
     * saved session, or without that marker (indexOf gives -1), this throws.
     */
    private static String userOf(String email) {
        String session = EmailManager.getInstance().getEmailAutoLoginSession(email);
        return session.substring(0, session.indexOf("IxriZa"));
    }

    /**
     * The newest mail's text, a code or a link depending on the mail; this throws if the address
     * has no mail.
     */
    private static String lastMail(String email) {
        List<EmailEndpoints.Mail> mails = EmailEndpoints.mailsTo(email);
        return mails.get(mails.size() - 1).text;
    }

    /**
     * The path must match exactly, and every request since the server started counts.
     */
    private static boolean requested(String path) {
        return GameHost.server().received().stream().anyMatch(r -> r.path.equals(path));
    }

    /**
     * Substring match on the raw text of any message sent since the last clear.
     */
    private static boolean sent(String part) {
        synchronized (UnityPlayer.sentMessages) {
            return UnityPlayer.sentMessages.stream().anyMatch(m -> m.contains(part));
        }
    }

    /**
     * Works on activities and dialogs alike; any other object makes the cast fail.
     */
    private static void type(Object screen, int id, String text) {
        EditText edit = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        edit.setText(text);
    }

    private static String text(Object screen, int id) {
        EditText edit = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return edit.getText().toString();
    }

    /**
     * Activities only; dialog buttons are clicked directly with performClick.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        GameHost.idle();
    }
}
