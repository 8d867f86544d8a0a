/*
 * Tests sign-in by driving the SDK's real screens under Robolectric. Each test starts the game
 * logged in as a guest through the Unity bridge, opens SelectAccountTypeActivity with a type,
 * clicks a button, and hands the started sign-in activity a result built by SignInScreens. The
 * server side is checked through the requests StandInServer recorded, and the game side through
 * UnityPlayer.sentMessages. The static mark and sent indexes are set just before each result is
 * handed back, so passport and unityGot only see what that one sign-in caused. Tests that swap a
 * server handler put it back in finally.
 */
package com.ixriza.user;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.ixriza.host.ShadowGoogleApiAvailability;
import com.ixriza.host.ShadowGoogleSignInClient;
import com.ixriza.host.SignInScreens;
import com.ixriza.host.StandInServer;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook and Google sign-in from the account screens, and Play Games achievements. The
 * sign-in services' screens are not run: each test hands the code the result such a screen gives
 * back (SignInScreens). The device has Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowGoogleSignInClient.class})
public class FacebookGoogleSignInTest {

    /**
     * The game logged in as a guest, with the Unity listeners, as the engine sets them up. The device
     * has no Google account signed in to the game yet (the library's store outlives each test's app).
     */
    private static Activity startLoggedIn() throws Exception {
        Activity game = GameHost.startGame().get();
        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        // Set before the bridge calls, so the check below covers the answer of this login.
        sent = UnityPlayer.sentMessages.size();
        // The listeners are registered right after login, as the engine does, so later binds and
        // logins can report to Unity.
        for (String method : new String[] {"login", "registerGoogleLoginListener", "registerGoogleBindListener"}) {
            OneMTSDKUnityBridge.call("IxriZaAccountBridge", method, null);
        }
        // Waits for the login's message to Unity before any sign-in screen opens.
        assertTrue(unityGot("\"action\":0"));
        return game;
    }

    /** The account-type screen as IxriZaAccount opens it (1 switch/login, 2 new game, 3 bind). */
    private static Activity openAccountTypeScreen(int type) {
        return accountTypeScreen(type).get();
    }

    // Kept separate from openAccountTypeScreen so a test can hold the controller and destroy the
    // screen later.
    private static ActivityController<SelectAccountTypeActivity> accountTypeScreen(int type) {
        Intent intent = new Intent().putExtra("select_account_type_key", type);
        // setup() runs create, start and resume, so the buttons are ready to click.
        return Robolectric.buildActivity(SelectAccountTypeActivity.class, intent).setup();
    }

    /** Clicks the Facebook or Google button and answers the sign-in screen it opens (null: cancelled). */
    private static void signIn(Activity screen, int button, String token) throws Exception {
        // The click may start the sign-in activity only after background work, so answer waits for
        // it.
        screen.findViewById(button).performClick();
        answer(screen, token);
    }

    /** The sign-in screen the activity started hands back its result. */
    private static void answer(Activity starter, String token) throws Exception {
        // peek waits without taking. getNext then removes the activity from the queue, so a second
        // sign-in in the same test answers a fresh one.
        assertTrue(GameHost.runUntil(() -> shadowOf(starter).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(starter).getNextStartedActivityForResult();
        // Both marks are taken after the click but right before the result is delivered. Requests
        // and messages from start-up and earlier sign-ins are therefore excluded.
        mark = GameHost.server().received().size();
        sent = UnityPlayer.sentMessages.size();
        // A null token gives the cancelled result code and a result with no token.
        shadowOf(starter).receiveResult(started.intent, SignInScreens.resultCode(token != null),
                SignInScreens.result(started.intent, token));
    }

    /** Where the server's requests and Unity's messages of the current sign-in start. */
    private static int mark;
    // Index into UnityPlayer.sentMessages where the current check starts. It is set by
    // startLoggedIn and answer.
    private static int sent;

    /** The first request to the path since the sign-in (null when none comes). */
    private static StandInServer.Received passport(String path) {
        // Waits up to 30 s. When no such request comes, the method returns null after the full
        // wait, which the cancel tests rely on.
        GameHost.runUntil(() -> sinceMark().anyMatch(r -> path.equals(r.path)));
        // First match after mark only, so the second login in googleLoginTellsUnityAndReloads
        // finds "gg-code-other" rather than the first code.
        return sinceMark().filter(r -> path.equals(r.path)).findFirst().orElse(null);
    }

    private static java.util.stream.Stream<StandInServer.Received> sinceMark() {
        List<StandInServer.Received> all = GameHost.server().received();
        // A view from mark to the current end. This works only while received() grows and never
        // shrinks below mark.
        return all.subList(mark, all.size()).stream();
    }

    /** Whether Unity got a message containing the text since the sign-in. */
    private static boolean unityGot(String text) {
        return GameHost.runUntil(() -> {
            synchronized (UnityPlayer.sentMessages) {
                return UnityPlayer.sentMessages.subList(sent, UnityPlayer.sentMessages.size())
                        .stream().anyMatch(m -> m.contains(text));
            }
        });
    }

    @Test
    public void facebookLoginSendsTokenAndKeepsAccount() throws Exception {
        startLoggedIn();
        // The game's start alone must have initialized the Facebook SDK, before any Facebook
        // button is pressed.
        assertTrue(FacebookSdk.isInitialized());
        signIn(openAccountTypeScreen(1), R.id.select_facebook_bt, "fb-token-1");
        StandInServer.Received login = passport("/v5/passport/login");
        assertEquals("fb", login.reqdata().get("identifytype").getAsString());
        assertEquals("fb-token-1", login.reqdata().get("fbaccesstoken").getAsString());
        // The Facebook name appears on the account only after the login reply is handled, hence
        // the wait.
        assertTrue(GameHost.runUntil(() -> AccountManager.getInstance().getLoginedAccount().getFacebookName() != null));
        assertTrue(unityGot("\"action\":2"));
        // nothing left this machine: the SDK's own Graph requests met the stand-in server as a proxy
        assertTrue(GameHost.server().received().stream().allMatch(r -> r.path == null || r.path.startsWith("/")));
    }

    @Test
    public void facebookRegisterBindAndLogout() throws Exception {
        startLoggedIn();
        signIn(openAccountTypeScreen(2), R.id.select_facebook_bt, "fb-token-new");
        assertEquals("fb-token-new", passport("/v5/passport/reg").reqdata().get("fbaccesstoken").getAsString());
        assertTrue(unityGot("\"action\":2"));
        // The registered user's id, which the following bind must carry as userid.
        String userId = AccountManager.getInstance().getUserId();
        signIn(openAccountTypeScreen(3), R.id.select_facebook_bt, "fb-token-other");
        assertEquals(userId, passport("/v5/passport/bind").reqdata().get("userid").getAsString());
        assertTrue(unityGot("{\"platform\":1},\"action\":1"));
        // the user center's "log out of Facebook", confirmed: the token is revoked and the link hidden
        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.logout_fb_tv).performClick();
        // The confirmation dialog must be accepted before the logout happens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive_btn).performClick();
        // Both must hold together: the token is cleared and the logout link is no longer shown.
        assertTrue(GameHost.runUntil(() -> AccessToken.getCurrentAccessToken() == null
                && !center.findViewById(R.id.logout_fb_tv).isShown()));
    }

    @Test
    public void cancelledFacebookSignInSendsNothing() throws Exception {
        startLoggedIn();
        signIn(openAccountTypeScreen(1), R.id.select_facebook_bt, null);
        assertNull(passport("/v5/passport/login"));
    }

    @Test
    public void refusedFacebookTokenKeepsNoAccount() throws Exception {
        // The current handler is saved so finally can restore it and the refusal does not reach
        // other tests.
        StandInServer.Handler login = GameHost.server().handler("/v5/passport/login");
        GameHost.server().handle("/v5/passport/login", r -> "{\"rtnCode\":\"INVALID_AUTHFAIL\",\"rtnMsg\":\"token refused\"}");
        try {
            startLoggedIn();
            // String.valueOf lets the comparison also work when no account is logged in (null).
            String kept = String.valueOf(AccountManager.getInstance().getLoginedAccount());
            signIn(openAccountTypeScreen(1), R.id.select_facebook_bt, "fb-token-refused");
            assertNotNull(passport("/v5/passport/login"));
            // A condition that never holds just lets the app run the full 30 s, so a late change
            // to the account would show before the check.
            GameHost.runUntil(() -> false);
            assertEquals(kept, String.valueOf(AccountManager.getInstance().getLoginedAccount()));
        } finally {
            GameHost.server().handle("/v5/passport/login", login);
        }
    }

    @Test
    public void googleBindSendsAuthCodeAndTellsUnity() throws Exception {
        startLoggedIn();
        // Read before the bind, to check afterwards that the bind kept this session.
        String session = AccountManager.getInstance().getLoginedAccount().getSessionId();
        signIn(openAccountTypeScreen(3), R.id.select_google_bt, "gg-code-bind");
        StandInServer.Received bind = passport("/v5/passport/bind");
        assertEquals("gg", bind.reqdata().get("identifytype").getAsString());
        assertEquals("gg-code-bind", bind.reqdata().get("ggauthcode").getAsString());
        assertTrue(unityGot("\"code\":204,\"data\":{\"userInfo\""));
        assertTrue(unityGot("\"isSuccess\":true"));
        assertTrue(unityGot("{\"platform\":2},\"action\":1"));
        // the account keeps its session and gets no email name
        assertEquals(session, AccountManager.getInstance().getLoginedAccount().getSessionId());
        assertTrue(AccountManager.getInstance().getLoginedAccount().getName().isEmpty());
    }

    @Test
    public void googleRegisterReloads() throws Exception {
        startLoggedIn();
        signIn(openAccountTypeScreen(2), R.id.select_google_bt, "gg-code-new");
        assertEquals("gg-code-new", passport("/v5/passport/reg").reqdata().get("ggauthcode").getAsString());
        assertTrue(unityGot("\"action\":2"));
    }

    @Test
    public void googleLoginTellsUnityAndReloads() throws Exception {
        startLoggedIn();
        signIn(openAccountTypeScreen(1), R.id.select_google_bt, "gg-code-login");
        assertEquals("gg-code-login", passport("/v5/passport/login").reqdata().get("ggauthcode").getAsString());
        assertTrue(unityGot("{\"code\":203,\"data\":{\"isSuccess\":true}}"));
        assertTrue(unityGot("\"action\":2"));
        // a second Google identity: the first is signed out of the device, then the picker opens
        String first = AccountManager.getInstance().getUserId();
        signIn(openAccountTypeScreen(1), R.id.select_google_bt, "gg-code-other");
        assertEquals("gg-code-other", passport("/v5/passport/login").reqdata().get("ggauthcode").getAsString());
        assertTrue(unityGot("\"action\":2"));
        assertNotEquals(first, AccountManager.getInstance().getUserId());
    }

    @Test
    public void achievementsAndVideoOverlayReachPlayGames() throws Exception {
        Activity game = startLoggedIn();
        ActivityController<SelectAccountTypeActivity> screen = accountTypeScreen(3);
        signIn(screen.get(), R.id.select_google_bt, "gg-code-games");
        assertTrue(unityGot("{\"platform\":2},\"action\":1"));
        screen.destroy(); // the bind screen closes: Play Games goes on with the game's activity
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "unlockGoogleAchievement", "{\"achievement\":\"first_blood\"}");
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "incrementGoogleAchievement", "{\"achievement\":\"survivor\",\"step\":3}");
        // Waits until both bridge calls have reached the Games achievements under their names.
        assertTrue(GameHost.runUntil(() -> Games.achievements().get("first_blood") == -1
                && Games.achievements().get("survivor") == 3));
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "viewGoogleAchievementInfo", null);
        assertTrue(GameHost.runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null));
        // The request code of the started activity shows which Play Games screen was opened.
        assertEquals(9002, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // The bridge call returns its answer as a string.
        assertEquals("true", OneMTSDKUnityBridge.call("IxriZaAccountBridge", "isGoogleAchievementUnlockable", null));
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "showGoogleVideoOverlay", null);
        assertTrue(GameHost.runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null));
        assertEquals(9011, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelledGoogleSignInSendsNothing() throws Exception {
        startLoggedIn();
        signIn(openAccountTypeScreen(1), R.id.select_google_bt, null);
        assertNull(passport("/v5/passport/login"));
    }

    @Test
    public void refusedGoogleCodeTellsUnityBindFailed() throws Exception {
        StandInServer.Handler bind = GameHost.server().handler("/v5/passport/bind");
        GameHost.server().handle("/v5/passport/bind", r -> "{\"rtnCode\":\"INVALID_AUTHFAIL\",\"rtnMsg\":\"code refused\"}");
        try {
            startLoggedIn();
            signIn(openAccountTypeScreen(3), R.id.select_google_bt, "gg-code-refused");
            assertNotNull(passport("/v5/passport/bind"));
            assertTrue(unityGot("{\"code\":204,\"data\":{\"userInfo\":\"\",\"isSuccess\":false}}"));
        } finally {
            GameHost.server().handle("/v5/passport/bind", bind);
        }
    }

    @Test
    public void missingGoogleClientIdStopsSdkInit() {
        // Started without login: only the init check on the Google client id is exercised.
        Activity game = GameHost.startGame().get();
        String clientId = SDKConfigManager.getSDKConfig().google.googlePlayClientId;
        // Blanking the id makes the init's config check fail.
        SDKConfigManager.getSDKConfig().google.googlePlayClientId = "";
        try {
            // The error must name "google", so it shows which setting is missing.
            assertTrue(assertThrows(IllegalArgumentException.class, () -> OneMTSDK.init(game)).getMessage().contains("google"));
        } finally {
            // Restored even when the assertion fails.
            SDKConfigManager.getSDKConfig().google.googlePlayClientId = clientId;
        }
    }
}
