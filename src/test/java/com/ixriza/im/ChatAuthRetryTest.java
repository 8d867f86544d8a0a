package com.ixriza.im;

import com.ixriza.host.StandInServer;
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
 * used; disconnectIM logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAuthRetryTest {

    @Test
    public void unreachableAuthFallsBackToCachedToken() {
        ChatPeer.startChat("1001");
        assertTrue(GameHost.runUntil(() -> "complete".equals(ChatPeer.initResult) && ChatPeer.connected()));
        String token = ChatManager.Instance().getToken();

        OneMTIMSDK.disconnectIM(true);
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getConnectionStatus() == -2));
        assertEquals("", ChatManager.Instance().getUserId());

        StandInServer.stop();
        ChatPeer.initResult = null;
        OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
            public void onComplete() { ChatPeer.initResult = "complete"; }
            public void onFailure(String code, String message) { ChatPeer.initResult = "failure"; }
        }, null);
        assertTrue(GameHost.runUntil(() -> "complete".equals(ChatPeer.initResult) && ChatPeer.connected()));
        assertEquals(token, ChatManager.Instance().getToken());
    }
}
