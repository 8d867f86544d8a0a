/*
 * Drives one player's open chat screen while a second logged-in player writes to it, checking what
 * the screen shows after each step. The server config and channel list are seeded first. The peer
 * sends 25 group messages before the player starts. Then paging, the unread badge, settings writes
 * and voice playback are checked in turn on the same screen and the same peer connection. Each
 * step waits with GameHost.runUntil on a condition rather than a fixed delay, and later steps
 * reuse views found earlier (the title, the unread badge), so the steps depend on their order.
 */
package com.ixriza.im;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.host.ChatServer;
import com.ixriza.host.ChatUiEndpoints;
import com.ixriza.im.chat.ui.channel.ChannelListFragment;
import com.ixriza.im.chat.ui.conversation.ConversationMessageAdapter;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceManager;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The open chat as others write: older history paged in by pulling, the unread count of another
 * conversation (cleared once it is opened), the language channel changed and auto-play turned on
 * from the settings, and a voice another player sends played at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLiveTest {

    @Test
    public void historyUnreadChannelAndAutoPlay() throws Exception {
        // The server and its config come before startChat, so the player's login already sees
        // langChannelSwitch and the other flags.
        GameHost.server();
        ChatServer.get().setImConfig(JsonParser.parseString("{imSwitch:1,privateChatPreview:1,blacklist:1,messageReport:1,"
                + "messageKeepTime:90,langChannelSwitch:1}").getAsJsonObject());
        // The list order matters: fr1 is added second, so it is the row at position 1 that the
        // channel step picks and then expects in chosenChannels.
        ChatUiEndpoints.channels.add(JsonParser.parseString("{id:'en1',name:'English 1',status:1}").getAsJsonObject());
        ChatUiEndpoints.channels.add(JsonParser.parseString("{id:'fr1',name:'French 1',status:2}").getAsJsonObject());
        ChatPeer bob = ChatPeer.login("2002");
        bob.next("auth");
        // Waiting for a reply after each send means all 25 messages, m0 to m24, have reached the
        // server before the player logs in.
        for (int i = 0; i < 25; i++) {
            bob.sendMessage("Group", "world_7", 1, "m" + i);
            bob.next("reply");
        }
        ChatPeer.startChat("1001");
        Conversation world = new Conversation(Conversation.ConversationType.Group, "world_7", 0);
        // Asking for up to 30 lets the check tell exactly 20 apart from all 25; the wait passes
        // only when the newest 20 are stored locally.
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getMessagesByUid(world, 0, true, 30, null).size() == 20));
        FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
        View screen = ChatPeer.openChatScreen();
        TextView title = screen.findViewById(R.id.tv_center_title_conversation);

        // The server sent the newest 20. A page of the newest messages shows; a pull brings the
        // older kept ones above them, the next one the 5 the server kept back.
        RecyclerView messages = screen.findViewById(R.id.swipe_target);
        ConversationMessageAdapter adapter = (ConversationMessageAdapter) messages.getAdapter();
        // The first page shows 15 of the 20 local messages. The first pull adds the other 5 local
        // ones (20). The second pull brings the 5 the server kept back (25).
        assertTrue(GameHost.runUntil(() -> adapter.getItemCount() == 15));
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) screen.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        assertTrue(GameHost.runUntil(() -> adapter.getItemCount() == 20));
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) screen.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        assertTrue(GameHost.runUntil(() -> adapter.getItemCount() == 25));
        // Position 0 holding m0 after both pulls shows that older pages are inserted above the
        // newer ones.
        assertEquals("m0", ((TextMessageContent) adapter.getItem(0).message.content).getContent());

        // A private message counts as unread while the group is open; opening it clears the count.
        bob.sendMessage("Single", "1001", 1, "psst");
        TextView unread = screen.findViewById(R.id.tv_unread_count);
        // One private message from 2002 makes the badge read "1" while the group stays open.
        assertTrue(GameHost.runUntil(() -> "1".contentEquals(unread.getText())));
        // type 1 with targetId 2002 opens the private chat; the wait needs both the title switched
        // and the badge emptied.
        OneMTSDKUnityBridge.call("OneMTIMBridge", "startDetailChatUI", "{\"type\":1,\"targetId\":\"2002\"}");
        assertTrue(GameHost.runUntil(() -> "2002".contentEquals(title.getText()) && unread.getText().length() == 0));

        // Settings: auto-play on (kept by the server), then the language channel changed.
        screen.findViewById(R.id.rv_black).performClick();
        View settings = activity.getSupportFragmentManager().findFragmentByTag(UserSettingFragment.class.getName()).getView();
        RecyclerView rows = settings.findViewById(R.id.rv_user_setting_list);
        // Rows exist only once the list has laid out, so this waits for row 3 before touching row
        // 1 (auto-play) or row 3 (language channel).
        assertTrue(GameHost.runUntil(() -> rows.findViewHolderForAdapterPosition(3) != null));
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sc_switch_compat).performClick();
        // getOrDefault with an empty map keeps the check from failing before any setting for 1001
        // is stored; it passes once key 2 holds 1.
        assertTrue(GameHost.runUntil(() -> Integer.valueOf(1).equals(ChatUiEndpoints.settings.getOrDefault("1001", java.util.Map.of()).get(2))));
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_item).performClick();
        View channels = activity.getSupportFragmentManager().findFragmentByTag(ChannelListFragment.class.getName()).getView();
        RecyclerView list = channels.findViewById(R.id.rv_channel_list);
        assertTrue(GameHost.runUntil(() -> list.findViewHolderForAdapterPosition(1) != null));
        // Row 1 is fr1, the second channel seeded above.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(GameHost.runUntil(() -> "fr1".equals(ChatUiEndpoints.chosenChannels.get("1001"))));

        // A voice from the peer (its file on the voice server) plays as it arrives.
        String fileId = uploadVoice();
        // A hand-built send frame with ctype 2, addressed to the player's private conversation;
        // its data is added on the next line.
        JsonObject voice = JsonParser.parseString("{op:'send',seq:9,msg:{conv:{type:'Single',target:'1001',line:0},ctype:2,ts:0}}").getAsJsonObject();
        // The payload is Base64 of a small JSON object that carries the uploaded file id under u.
        voice.getAsJsonObject("msg").addProperty("data", Base64.getEncoder().encodeToString(("{\"u\":\"" + fileId + "\",\"d\":5}").getBytes(StandardCharsets.UTF_8)));
        bob.send(voice);
        // Playback counts only when the manager is busy and its playing id is this file id, not
        // just any voice.
        assertTrue(GameHost.runUntil(() -> MsgVoiceManager.getInstance().isBusy() && fileId.equals(MsgVoiceManager.getInstance().getPlayingId())));
        // After idling, the title must still be 2002: the arriving voice plays without switching
        // the open chat.
        GameHost.idle();
        assertEquals("the open chat stays open as its messages come", "2002", title.getText().toString());
    }

    /** Uploads a 5 s AMR file as the voice server's client does; returns its file id. */
    private static String uploadVoice() throws Exception {
        // A multipart body with boundary b. ISO_8859_1 maps each char to one byte, so the header
        // bytes go out as written.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.amr\"\r\n\r\n#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));
        // 250 blocks of one lead byte and 31 zero bytes, 32 bytes each, add 8000 bytes after the
        // header.
        for (int i = 0; i < 250; i++) {
            body.write(0x3C);
            body.write(new byte[31]);
        }
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18765/file/upload?appid=1&timestamp=1&sign=s").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        http.getOutputStream().write(body.toByteArray());
        // getInputStream throws on an error status, so a failed upload fails the test here.
        JsonObject envelope = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // rspData is a URL-encoded JSON string; decoding it and reading fileid gives the id the
        // voice message refers to.
        return JsonParser.parseString(URLDecoder.decode(envelope.get("rspData").getAsString(), "UTF-8")).getAsJsonObject().get("fileid").getAsString();
    }
}
