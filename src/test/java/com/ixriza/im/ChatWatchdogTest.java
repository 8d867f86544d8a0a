/*
 * Checks the connection watchdog after a normal login. When the server expires the token, the
 * client renews it through exactly one more auth request and reconnects with a different token.
 * When the server kicks the user, the session ends and the status leaves connected.
 */
package com.ixriza.im;

import com.ixriza.host.ChatServer;
import com.ixriza.host.StandInServer;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The connection watchdog: a refused token is renewed and the link comes back; the server putting
 * the user off ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWatchdogTest {

    @Test
    public void expiredTokenIsRenewedThenKickEndsSession() {
        ChatPeer.startChat("1001");
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        String oldToken = ChatManager.Instance().getToken();
        // The auth requests are counted before the expiry, so the assertion below can require
        // exactly one more.
        long auths = GameHost.server().received().stream().filter(r -> r.path.equals("/im/v1/auth")).count();

        ChatServer.get().expire("1001");
        // Reconnected alone is not enough; the token must also have changed.
        assertTrue(GameHost.runUntil(() -> ChatPeer.connected() && !oldToken.equals(ChatManager.Instance().getToken())));
        assertEquals(auths + 1, GameHost.server().received().stream().filter(r -> r.path.equals("/im/v1/auth")).count());

        ChatServer.get().kick("1001");
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getUserId().isEmpty()));
        // The status must no longer be 1, the value the session held while connected.
        assertNotEquals(1, ChatManager.Instance().getConnectionStatus());
    }
}
