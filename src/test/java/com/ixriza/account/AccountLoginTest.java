/*
 * Drives the account SDK through its Unity bridge as the game would, then checks what reached
 * Unity and what the local server recorded. Each test starts from freshInstall. login() clears the
 * captured messages, calls the bridge and waits until an account callback or a dialog appears,
 * then returns the latest action-0 data or null. Tests that stop the server restart it through
 * GameHost.server() in a finally block, so the next test finds one running.
 */
package com.ixriza.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixriza.host.AccountEndpoints;
import com.ixriza.host.StandInServer;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.ThirdPartyLoginActivity;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guest and channel login, their failure paths, the forced login window. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Before
    public void freshInstall() {
        GameHost.startGame();
        // the SDK's singletons outlive a test: start each one as a fresh install
        AccountManager.getInstance().reset();
        // Clears the business-error flag that a rejected login sets, so a flag left by the
        // rejection test does not carry into the next test.
        AccountManager.getInstance().saveV3LoginBusinessError(false);
        // Resets the endpoint side alongside the SDK, so no account from an earlier test can be
        // looked up or resumed.
        AccountEndpoints.reset();
        // sentMessages is shared with the threads that deliver Unity messages, so every read and
        // clear here holds its lock, as accountCallback and login do.
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
    }

    /** The data of the latest account callback (code 200) with this action, or null. */
    static JSONObject accountCallback(int action) {
        // Scans newest first, so when several callbacks share an action the latest wins; after two
        // logins, for example, the second login's data is returned.
        synchronized (UnityPlayer.sentMessages) {
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                String line = UnityPlayer.sentMessages.get(i);
                try {
                    // Each line carries a prefix before its JSON, and the substring from the first
                    // '{' drops it. With no '{', indexOf gives -1 and substring throws. The catch
                    // treats that, unparsable JSON and missing keys alike as not an account
                    // callback.
                    JSONObject message = new JSONObject(line.substring(line.indexOf('{')));
                    // Only code 200 counts: a message with a matching action but another code is
                    // skipped.
                    if (message.getInt("code") == 200 && message.getJSONObject("data").getInt("action") == action) {
                        return message.getJSONObject("data").getJSONObject("data");
                    }
                } catch (Exception e) {
                    // not an account callback
                }
            }
        }
        // Tests read null both as 'not yet' inside runUntil and as 'login did not succeed'.
        return null;
    }

    static JSONObject login() throws Exception {
        synchronized (UnityPlayer.sentMessages) {
            // Cleared first, so the action-0 data returned belongs to this call and not to an
            // earlier login.
            UnityPlayer.sentMessages.clear();
        }
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "login", null);
        // Three endings end the wait: action 0, action 4, or a dialog that exists and is showing
        // (&& binds tighter than ||). The assertion fails only if none comes before runUntil gives
        // up.
        assertTrue(GameHost.runUntil(() -> accountCallback(0) != null || accountCallback(4) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The action-4 and dialog endings make this null, which the failure tests assert.
        return accountCallback(0);
    }

    @Test
    public void guestLoginGivesUnityTheServersUserAndSession() throws Exception {
        JSONObject data = login();
        assertNotNull(data);
        // Looks the user up on the server side to compare its type and session with what Unity
        // received.
        AccountEndpoints.Account account = AccountEndpoints.account(data.getString("userId"));
        assertEquals(AccountEndpoints.GUEST, account.type);
        assertEquals(account.sessionId, data.getString("authId"));
        assertEquals(account.sessionId, IxriZaAccount.getUserInfo().getAuthId());
        // other modules sign their requests with this session (found through ARouter)
        assertEquals(account.sessionId, AccountProvider.getSessionId());
        assertFalse(data.getString("deviceId").isEmpty());
        // The bridge answers with a string, so a guest's unbound state is the text "false".
        assertEquals("false", OneMTSDKUnityBridge.call("IxriZaAccountBridge", "isAccountBind", null));

        // the same device signs in again as the same user, resuming its session
        JSONObject again = login();
        // No reset between the two logins, so equal user id and session show that the stored
        // session was resumed.
        assertEquals(data.getString("userId"), again.getString("userId"));
        assertEquals(data.getString("authId"), again.getString("authId"));
    }

    @Test
    public void offlineLoginKeepsTheStoredSession() throws Exception {
        // This online login stores the session that the offline login must hand back.
        JSONObject online = login();
        StandInServer.stop();
        try {
            JSONObject offline = login();
            assertNotNull(offline);
            assertEquals(online.getString("authId"), offline.getString("authId"));
        } finally {
            // Runs even when an assertion failed, so later tests keep a server.
            GameHost.server();
        }
    }

    @Test
    public void offlineFirstLoginReloadsThenForcesTheLoginWindow() throws Exception {
        StandInServer.stop();
        try {
            // No server and no stored session: login() returns on the dialog with null.
            assertEquals(null, login());
        } finally {
            GameHost.server();
        }
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertFalse(shadowOf(tip).isCancelable());
        tip.findViewById(R.id.tip_positive_btn).performClick();
        // runUntil's result is not asserted here; the assertNotNull after it fails with the
        // message "reload".
        GameHost.runUntil(() -> accountCallback(2) != null);
        assertNotNull("reload", accountCallback(2));

        // after the failure, the next login opens the third-party login window, with the
        // buttons of the config's ucLoginType (email, google, facebook) only
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "login", null);
        // Runs pending main-thread work, so the activity start is recorded before it is read.
        GameHost.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThirdPartyLoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the recorded intent is built into an
        // activity by hand to inspect its buttons.
        ThirdPartyLoginActivity window = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, window.findViewById(com.ixriza.sdk.entry.R.id.email_login_bt).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(com.ixriza.sdk.entry.R.id.google_login_bt).getVisibility());
        assertEquals(View.GONE, window.findViewById(com.ixriza.sdk.entry.R.id.wechat_login_bt).getVisibility());
        assertEquals(View.GONE, window.findViewById(com.ixriza.sdk.entry.R.id.huawei_login_bt).getVisibility());
    }

    @Test
    public void rejectedLoginShowsTheServersMessageAndStopsAutoLogin() throws Exception {
        // Logs in successfully first, so a stored account exists whose canautologin flag the
        // rejection can clear.
        login();
        // From here on, every /v5/core/login gets a business error back.
        GameHost.server().handle("/v5/core/login", request -> AccountEndpoints.error("BUSINESS_ACCOUNT_FORBIDDEN", "Account banned"));
        try {
            assertEquals(null, login());
        } finally {
            // Stopping and then calling server() keeps the rejecting handler from staying
            // registered for later tests.
            StandInServer.stop();
            GameHost.server();
        }
        Dialog tip = ShadowDialog.getLatestDialog();
        // The dialog shows the error's message text, not its code.
        assertEquals("Account banned", ((TextView) tip.findViewById(R.id.tip_message)).getText().toString());
        assertTrue(AccountManager.getInstance().getV3LoginBusinessError());
        assertFalse(new JSONObject(AccountInfo.parseAccountInfoToJsonStr(AccountManager.getInstance().getAccountFromSp()))
                .getBoolean("canautologin"));
    }

    @Test
    public void channelLoginIsAnotherUserAndFailsWithoutAChannelUser() throws Exception {
        JSONObject guest = login();
        // Cleared, so the action-0 callback awaited next is the channel login's and not the
        // guest's.
        UnityPlayer.sentMessages.clear();
        IxriZaAccount.loginWithChannel(OneMTSDKUnityBridge.activity, "huawei", "player@example.com");
        assertTrue(GameHost.runUntil(() -> accountCallback(0) != null));
        JSONObject channel = accountCallback(0);
        assertNotEquals(guest.getString("userId"), channel.getString("userId"));
        assertEquals(AccountEndpoints.CHANNEL, AccountEndpoints.account(channel.getString("userId")).type);

        // The count marks where the empty-user call's requests begin.
        int requests = GameHost.server().received().size();
        IxriZaAccount.loginWithChannel(OneMTSDKUnityBridge.activity, "huawei", "");
        // Asserted without waiting: the empty channel user fails with action 4 by the time the
        // call returns.
        assertNotNull(accountCallback(4));
        List<StandInServer.Received> received = GameHost.server().received();
        assertTrue(received.subList(requests, received.size()).stream().noneMatch(r -> "/v3/channel/login".equals(r.path)));
        // the next login resumes the channel user, whose session it carries
        assertEquals(channel.getString("userId"), login().getString("userId"));
    }
}
