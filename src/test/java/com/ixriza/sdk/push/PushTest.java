/*
 * Tests the push module through the FCM service's entry points and the game activity's lifecycle.
 * tokenAndLogin and receive call the service and login hooks directly. startFromTap launches the
 * game with a push's extras, as a notification tap would. PushEndpoints records the device
 * registrations and the open reports the SDK sends. The activity controller is kept in a field so
 * that leave can take the game off screen after every test.
 */
package com.ixriza.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixriza.host.ManifestProviders;
import com.ixriza.host.PushEndpoints;
import com.ixriza.host.ShadowGoogleApiAvailability;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.firebase.SdkFirebaseMessagingService;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: module init, token registration, incoming and tapped pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class PushTest {

    /**
     * The message info fragment added to push payloads, which open reports are expected to carry
     * back as the string {"taskid":"t7"}.
     */
    private static final String MSG = "\"msginfo\":{\"taskid\":\"t7\"}";

    private ActivityController<UnityPlayerActivity> game;

    /** The SDK counts started activities in statics that outlive a test: the game leaves the screen. */
    @After
    public void leave() {
        // Stopping only a game at least STARTED avoids pausing an activity the test has already
        // stopped.
        if (game != null && game.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            game.pause().stop();
        }
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** FCM hands the app a token, then the user signs in (as LoginManager announces it). */
    private static void tokenAndLogin(String token, String userId) {
        // Waits for the token to reach PushProvider before the login, so the registration at login
        // has a token to send.
        new SdkFirebaseMessagingService().onNewToken(token);
        GameHost.runUntil(() -> token.equals(PushProvider.getPushToken()));
        // The account is saved before the event is posted, so handlers reacting to the login find
        // the user in storage.
        AccountManager.getInstance().saveAccountToSp("{\"userid\":\"" + userId + "\",\"sessionid\":\"s1\"}");
        EventBus.getDefault().post(new UserLoginedEvent(userId, "s1"));
    }

    /** FCM delivering a data message to the service, on its own thread. */
    private static void receive(String u, String title) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("u", u);
        bundle.putString("title", title);
        // join makes the test wait until onMessageReceived has returned before it checks
        // notifications.
        Thread thread = new Thread(() -> new SdkFirebaseMessagingService().onMessageReceived(new RemoteMessage(bundle)));
        thread.start();
        thread.join();
    }

    @Test
    public void tokenIsRegisteredWithThePushServerOnLogin() {
        game = GameHost.startGame();
        tokenAndLogin("tok-login", "u-login");

        // Devices are keyed by user id, so the login's user id names the registration.
        assertTrue(GameHost.runUntil(() -> PushEndpoints.devices().containsKey("u-login")));
        assertEquals("tok-login", PushEndpoints.devices().get("u-login").get("devicetoken").getAsString());
        assertEquals("google", PushEndpoints.devices().get("u-login").get("pushChannel").getAsString());
    }

    /** The game started by tapping a notification of the push u: its extras in the launch intent. */
    private void startFromTap(String u) {
        // Does by hand the set-up a normal start does (server, storage grant, manifest providers),
        // so the launch intent can carry KEY_PUSH_INFO.
        GameHost.server();
        GameHost.grantStorage();
        ManifestProviders.install();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(app, UnityPlayerActivity.class)
                .putExtra(PushNotificationManager.KEY_PUSH_INFO, new Gson().toJson(PushInfo.fromU(u)));
        game = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        // The start is taken as done once the SDK has created a notification channel.
        assertTrue(GameHost.runUntil(() -> !notifications().getNotificationChannels().isEmpty()));
    }

    @Test
    public void coldStartTapReachesTheGameCallbackOnceOnline() {
        startFromTap("{\"custom\":\"sdk://action=GiftBag&data={\\\"level\\\":3}\"," + MSG + "}");

        Map<String, Object> handled = new HashMap<>();
        // The tap is read at launch, but its action reaches this callback only after gameOnline
        // below.
        IxriZaPush.registerDidReceiveMessageCallback((action, data) -> handled.put(action, data));
        tokenAndLogin("tok-cold", "u-cold");
        OneMTSDK.gameOnline("p", "42", "s1", "1", "0");

        // Gson reads the data's number 3 as the Double 3.0.
        assertEquals(3.0, ((Map<?, ?>) handled.get("GiftBag")).get("level"));
        assertTrue(GameHost.runUntil(() -> PushEndpoints.opens().stream().anyMatch(o ->
                o.get("devicetoken").getAsString().equals("tok-cold")
                        && o.get("msginfo").getAsString().equals("{\"taskid\":\"t7\"}"))));
    }

    @Test
    public void imPushWaitsForTheTokenThenGoesToTheChat() {
        startFromTap("{\"custom\":\"sdk://action=IM&data={\\\"targetId\\\":\\\"g9\\\"}\"," + MSG + "}");
        OneMTSDK.gameOnline("p", "42", "s1", "1", "0");
        // Online but without a token, the IM target is not yet set.
        assertNull(ReflectionHelpers.getField(PushImManager.getInstance(), "pendingTarget"));

        tokenAndLogin("tok-im", "u-im");
        OneMTSDK.gameReline();
        // Once the token arrives and the game relines, pendingTarget holds the push's target, g9.
        assertEquals("g9", ReflectionHelpers.getField(PushImManager.getInstance(), "pendingTarget"));
    }

    @Test
    public void incomingPushIsPostedAndItsTapOpensTheSocialAction() throws Exception {
        game = GameHost.startGame();
        OneMTSDKUnityBridge.call("IxriZaSupportBridge", "setGameSupportCallback", null);
        tokenAndLogin("tok-tap", "u-tap");
        // The game is put in the background first, so the incoming push is posted as a
        // notification.
        game.pause().stop();

        receive("{\"custom\":\"sdk://action=GameMall\"," + MSG + "}", "Your mall has new offers");
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Your mall has new offers", shadowOf(posted).getContentText());
        // The saved intent is what a tap on the notification delivers to the game.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();

        // newIntent hands the tap to the running activity, and restart and resume then bring the
        // game back.
        game.newIntent(tap).restart().resume();
        OneMTSDK.gameReline();
        // Checked without waiting: the Unity message with code 701 and action 0 has already been
        // sent by the time gameReline returns.
        assertTrue(UnityPlayer.sentMessages.stream().anyMatch(m -> m.contains("\"code\":701") && m.contains("\"action\":0")));
        assertTrue(GameHost.runUntil(() -> PushEndpoints.opens().stream()
                .anyMatch(o -> o.get("devicetoken").getAsString().equals("tok-tap"))));
        // Opening the push also removes its notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void silentPushPostsNoNotification() throws Exception {
        game = GameHost.startGame();
        game.pause().stop();

        receive("{\"custom\":\"sdk://action=GameMall\"}", "shown");
        // The jingmo flag in aps keeps this second push from being posted, so only one
        // notification remains.
        receive("{\"custom\":\"sdk://action=GameMall\",\"aps\":{\"jingmo\":1}}", "hidden");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }
}
