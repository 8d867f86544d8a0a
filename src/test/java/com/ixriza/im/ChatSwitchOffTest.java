/*
 * Turns the IM switch off in the chat config before login, then checks that the connection comes
 * up and the session then ends by itself.
 */
package com.ixriza.im;

import com.google.gson.JsonParser;
import com.ixriza.host.ChatServer;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The chat config's IM switch off: the chat logs out a few seconds after login.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSwitchOffTest {

    @Test
    public void imSwitchOffDisconnects() {
        GameHost.server();
        ChatServer.get().setImConfig(JsonParser.parseString("{imSwitch:0}").getAsJsonObject());
        ChatPeer.startChat("1001");
        // Connecting first shows that the logout follows a login rather than replacing it.
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        // An empty user id together with status -2 marks the session as ended.
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getUserId().isEmpty()
                && ChatManager.Instance().getConnectionStatus() == -2));
    }
}
