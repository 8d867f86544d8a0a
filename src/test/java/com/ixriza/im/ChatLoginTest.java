/*
 * Starts the player's chat and checks login, the server-assigned group, and messages both ways
 * with a second player. The peer's three group messages of different kinds are checked in the
 * order sent: text, a group-created notification, and an unknown kind. The player's reply goes
 * through ChatManager.sendMessage. The peer reads it off its connection, and then from the
 * server's history.
 */
package com.ixriza.im;

import com.google.gson.JsonObject;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.UnknownMessageContent;
import com.ixriza.im.client.message.notification.CreateGroupNotificationContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.SendMessageCallback;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chat init and login (IM auth, long connection, server events), then messages both ways
 * between the player and another player, kept locally and in the server's history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {

    @Test
    public void twoPlayersChatThroughTheServer() throws Exception {
        ChatPeer.startChat("1001");
        // Both conditions are needed: init reporting complete and the long connection up.
        assertTrue(GameHost.runUntil(() -> "complete".equals(ChatPeer.initResult) && ChatPeer.connected()));
        assertEquals("1001", ChatManager.Instance().getUserId());
        Conversation world = new Conversation(Conversation.ConversationType.Group, "world_7", 0);
        // The server put the player in the server's group: the join event and the group list add it.
        assertTrue(GameHost.runUntil(() -> ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem()
                .stream().anyMatch(c -> world.equals(c.conversation) && c.isTop)));

        ChatPeer bob = ChatPeer.login("2002");
        assertEquals(0, bob.next("auth").get("code").getAsInt());
        bob.sendMessage("Group", "world_7", 1, "hello world");
        // Kind 104 carries a JSON body whose on and gn fields feed the notification text checked
        // below.
        bob.sendMessage("Group", "world_7", 104, "{\"g\":\"world_7\",\"on\":\"Bob\",\"gn\":\"World 7\"}");
        bob.sendMessage("Group", "world_7", 999, "a kind this version does not know");
        // All three kinds are stored, and their indexes 0 to 2 follow send order.
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getMessagesByUid(world, 0, true, 10, null).size() == 3));
        List<Message> kept = ChatManager.Instance().getMessagesByUid(world, 0, true, 10, null);
        assertEquals("hello world", ((TextMessageContent) kept.get(0).content).getContent());
        CreateGroupNotificationContent created = (CreateGroupNotificationContent) kept.get(1).content;
        assertEquals("world_7", created.g);
        assertEquals("Bob created the group World 7", created.formatNotification(kept.get(1)));
        // An unknown kind is kept as it came, so a later version can still read it.
        assertEquals(999, ((UnknownMessageContent) kept.get(2).content).getOrignalPayload().type);
        // The game is told of the newest message through a call starting with "latest" that
        // carries its text.
        assertTrue(GameHost.runUntil(() -> ChatPeer.gameCalls.stream().anyMatch(c -> c.startsWith("latest") && c.contains("hello world"))));

        Message reply = new Message();
        reply.conversation = new Conversation(Conversation.ConversationType.Single, "2002", 0);
        reply.content = new TextMessageContent("hi bob");
        // One-element array so the anonymous callback can write a result. Failures store a
        // negative code, so only onSuccess with a positive uid satisfies the wait below.
        long[] sent = new long[1];
        ChatManager.Instance().sendMessage(reply, new SendMessageCallback() {
            public void onSuccess(long messageUid, long timestamp) { sent[0] = messageUid; }
            public void onFail(int errorCode) { sent[0] = -errorCode; }
            public void onPrepare(long messageId, long savedTime) { }
        });
        // The peer reads the outgoing frame itself: the sender is 1001 and the data is the Base64
        // of the text.
        JsonObject got = bob.next("msg").getAsJsonObject("msg");
        assertEquals("1001", got.get("from").getAsString());
        assertEquals("hi bob", new String(Base64.getDecoder().decode(got.get("data").getAsString()), StandardCharsets.UTF_8));
        assertTrue(GameHost.runUntil(() -> sent[0] > 0));

        // The server keeps the history: Bob reads the private chat back.
        bob.send(com.google.gson.JsonParser.parseString("{op:'history',seq:9,conv:{type:'Single',target:'1001',line:0},before:0,count:10}").getAsJsonObject());
        // before:0 and count:10 ask for the newest messages. Exactly one shows that the server
        // kept the reply.
        assertEquals(1, bob.next("reply").getAsJsonArray("messages").size());
    }
}
