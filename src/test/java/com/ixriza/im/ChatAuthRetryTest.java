/*
 * Connects chat once to get a cached auth, logs out, then restarts IM with no server and a cleared
 * long-link address, expecting a connection on the cached token. A second test serves broken auth
 * JSON with nothing cached and expects init to fail.
 */
package com.ixriza.im;

import com.ixriza.host.StandInServer;
import com.ixriza.im.chat.Config;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * IM auth that cannot reach the server is retried, then the token cached by the last login is
 * used, with the address it was given; disconnectIM logs out. An auth answer that does not decode
 * falls back to the cache too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAuthRetryTest {

    @Test
    public void unreachableAuthFallsBackToCachedToken() {
        ChatPeer.startChat("1001");
        assertTrue(GameHost.runUntil(() -> "complete".equals(ChatPeer.initResult) && ChatPeer.connected()));
        // Kept to compare with the token after the offline restart.
        String token = ChatManager.Instance().getToken();

        OneMTIMSDK.disconnectIM(true);
        // Waits for status -2 after disconnectIM; the empty user id that follows shows the logout.
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getConnectionStatus() == -2));
        assertEquals("", ChatManager.Instance().getUserId());

        StandInServer.stop();
        // As on a new start: the long connection's address is known only from the cached auth.
        Config.setLongLink("127.0.0.1", 0);
        // Reset so the wait below sees this init's result, not the first one's.
        ChatPeer.initResult = null;
        OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
            public void onComplete() { ChatPeer.initResult = "complete"; }
            public void onFailure(String code, String message) { ChatPeer.initResult = "failure"; }
        }, null);
        assertTrue(GameHost.runUntil(() -> "complete".equals(ChatPeer.initResult) && ChatPeer.connected()));
        assertEquals(token, ChatManager.Instance().getToken());
    }

    @Test
    public void undecodableAuthAnswerWithNothingCachedFailsInit() {
        // The reply body is cut off and does not parse as JSON.
        GameHost.server().handle("/im/v1/auth", r -> StandInServer.sdkReply("{uid:"));
        ChatPeer.startChat("4004");
        assertTrue(GameHost.runUntil(() -> "failure -3".equals(ChatPeer.initResult)));
        // Stops the server so its /im/v1/auth handler does not remain.
        StandInServer.stop();
    }
}
