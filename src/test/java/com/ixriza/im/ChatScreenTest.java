/*
 * Opens the chat screen the way the game does, through OneMTSDKUnityBridge calls, once the player
 * is connected and the group world_7 is listed. It checks the drawer, the default group's history
 * and title, and the "ui true" call back to the game. Then it sends blank and typed input, and
 * finally hides and destroys the screen. The peer's connection shows what actually reached the
 * server.
 */
package com.ixriza.im;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat screen opened by the game (OneMTIMBridge.startChatUI): the conversation list in the
 * drawer, the default group's messages, and text typed and sent to another player.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @Test
    public void screenShowsTheGroupAndSendsText() throws Exception {
        ChatPeer.startChat("1001");
        Conversation world = new Conversation(Conversation.ConversationType.Group, "world_7", 0);
        // Waits until the conversation list filtered by Config's types and lines contains world_7,
        // so the screen has a group to open.
        assertTrue(GameHost.runUntil(() -> ChatPeer.connected() && ChatManager.Instance().getConversationList(
                com.ixriza.im.chat.Config.types, com.ixriza.im.chat.Config.getLines()).stream().anyMatch(c -> world.equals(c.conversation))));
        ChatPeer bob = ChatPeer.login("2002");
        assertEquals(0, bob.next("auth").get("code").getAsInt());
        bob.sendMessage("Group", "world_7", 1, "hello world");
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getMessagesByUid(world, 0, true, 10, null).size() == 1));

        FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
        OneMTSDKUnityBridge.call("OneMTIMBridge", "startChatUI", "{}");
        assertTrue(GameHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()) != null));
        View screen = activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()).getView();
        RecyclerView drawer = screen.findViewById(R.id.recyclerView_convesationlist);
        RecyclerView messages = screen.findViewById(R.id.swipe_target);
        // With no target and nothing saved, the default (first) group opens with its history.
        assertTrue(GameHost.runUntil(() -> messages.getAdapter().getItemCount() == 1));
        // At least one entry, since other conversations may be listed next to world_7.
        assertTrue(drawer.getAdapter().getItemCount() >= 1);
        assertEquals("World 7", ((TextView) screen.findViewById(R.id.tv_center_title_conversation)).getText().toString());
        assertTrue(ChatPeer.gameCalls.contains("ui true"));

        // A blank input is not sent; typed text goes to the group and shows at once.
        EditText input = screen.findViewById(R.id.edtInput);
        // Blank input goes first. The next line read from the peer must be "hi all", so a sent
        // blank would fail that assertion.
        input.setText("   ");
        screen.findViewById(R.id.btnSend).performClick();
        input.setText("hi all");
        screen.findViewById(R.id.btnSend).performClick();
        JsonObject got = bob.next("msg").getAsJsonObject("msg");
        assertEquals("hi all", new String(Base64.getDecoder().decode(got.get("data").getAsString()), StandardCharsets.UTF_8));
        // Two rows: the peer's message and the player's own one.
        assertTrue(GameHost.runUntil(() -> messages.getAdapter().getItemCount() == 2));
        // The input is cleared after a send.
        assertEquals("", input.getText().toString());

        OneMTSDKUnityBridge.call("OneMTIMBridge", "hideChatUIWithAnimated", "{}");
        // Hiding is checked right after the call, with no wait; the "ui false" notice to the game
        // may come later.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()).isHidden());
        assertTrue(GameHost.runUntil(() -> ChatPeer.gameCalls.contains("ui false")));
        OneMTSDKUnityBridge.call("OneMTIMBridge", "destroyChatUI", "{}");
        // Destroying removes the fragment, so the lookup by its tag returns null.
        assertTrue(GameHost.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()) == null));
    }
}
