/*
 * Builds an emotion pack from a temp folder and a zipped word list, names both in the IM config
 * and starts the chat, which downloads and unpacks them under the app's files dir. One long test
 * then uses the chat screen as the player while a second user, bob, reads the frames the client
 * sends. It checks sticker, voice, blocked resend and masking in turn. Later steps rely on earlier
 * ones: the resent message sits at adapter position 0 and the masked one at 1.
 */
package com.ixriza.im;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.host.ChatServer;
import com.ixriza.host.ChatUiEndpoints;
import com.ixriza.host.VoiceEndpoints;
import com.ixriza.im.chat.ui.conversation.ConversationMessageAdapter;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;
import com.lqr.emoji.StickerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The input panel: a sticker from the emotion pack the chat config names (downloaded and unpacked
 * at login), a recorded voice (uploaded, then sent), and a private message the peer refuses
 * (blocked: its notice shown), sent again from its failed mark once the peer unblocks, then one
 * with a word of the config's word list, masked where the player sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInputTest {

    @Test
    public void stickerVoiceAndResend() throws Exception {
        File folder = Files.createTempDirectory("smileys").toFile();
        // The sticker sent later must download back to exactly these bytes.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        Files.write(new File(folder, "smile.png").toPath(), png);
        // Started first, so the pack URLs offered below point at a running server.
        GameHost.server();
        String smileys = ChatUiEndpoints.offerEmotionPack("smileys", folder.getPath());
        ByteArrayOutputStream words = new ByteArrayOutputStream();
        // The word list is served as a zip holding sensitiveword.properties, with darn as its one
        // entry.
        try (ZipOutputStream zip = new ZipOutputStream(words)) {
            zip.putNextEntry(new ZipEntry("sensitiveword.properties"));
            zip.write("darn=1\n".getBytes(StandardCharsets.UTF_8));
        }
        ChatUiEndpoints.packs.put("words", words.toByteArray());
        // Gson parses this lenient JSON with unquoted keys and single quotes. The sensitiveWord
        // URL is the smileys URL with "words" put in its place, matching the key the zip was
        // stored under.
        ChatServer.get().setImConfig(JsonParser.parseString("{imSwitch:1,privateChatPreview:1,blacklist:1,messageReport:1,messageKeepTime:90,"
                + "expressions:[{name:'smileys',url:'" + smileys + "'}],sensitiveWord:'" + smileys.replace("smileys", "words") + "'}").getAsJsonObject());
        ChatPeer.startChat("1001");
        File wordList = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sensitiveword/sensitiveword.properties");
        // Waits for the connection plus both downloads: stickers loaded and the word list unpacked
        // under sensitiveword/.
        assertTrue(GameHost.runUntil(() -> ChatPeer.connected() && !StickerManager.getInstance().getStickers().isEmpty() && wordList.isFile()));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "emotions/smileys/smile.png").isFile());
        View screen = ChatPeer.openChatScreen();
        TextView title = screen.findViewById(R.id.tv_center_title_conversation);
        ChatPeer bob = ChatPeer.login("2002");
        // Takes bob's auth frame, so the next read starts after it.
        bob.next("auth");

        screen.findViewById(R.id.btnSticker).performClick();
        RecyclerView stickers = screen.findViewById(R.id.rv_stickers);
        // Robolectric does not lay views out here, so the grid is measured and laid out by hand to
        // give position 0 a view holder.
        stickers.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        stickers.layout(0, 0, 600, 800);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        JsonObject sticker = bob.next("msg").getAsJsonObject("msg");
        // A sticker goes out with ctype 3 and Base64 JSON data: pack name p, width w and image URL
        // u.
        assertEquals(3, sticker.get("ctype").getAsInt());
        JsonObject data = JsonParser.parseString(new String(Base64.getDecoder().decode(sticker.get("data").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("smileys", data.get("p").getAsString());
        assertTrue(data.get("w").getAsInt() > 0);
        assertArrayEquals(png, new URL(data.get("u").getAsString()).openStream().readAllBytes());

        // Granted before the voice button is used, so recording can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.btnVoice).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The second click, after 2000 ms of looper time, ends the recording.
        screen.findViewById(R.id.btnVoice).performClick();
        RecyclerView messages = screen.findViewById(R.id.swipe_target);
        // Waits until the adapter holds a sound message whose messageUid is above 0.
        assertTrue(GameHost.runUntil(() -> ((ConversationMessageAdapter) messages.getAdapter()).getMessages().stream()
                .anyMatch(m -> m.message.content instanceof SoundMessageContent && m.message.messageUid > 0)));
        JsonObject voice = bob.next("msg").getAsJsonObject("msg");
        assertEquals(2, voice.get("ctype").getAsInt());
        String fileId = JsonParser.parseString(new String(Base64.getDecoder().decode(voice.get("data").getAsString()), StandardCharsets.UTF_8))
                .getAsJsonObject().get("u").getAsString();
        // The u field must be an id the voice endpoint handed out, so the file was uploaded before
        // the message was sent.
        assertTrue(VoiceEndpoints.fileIds().contains(fileId));

        // A private message to a player who blocked us fails; once unblocked, its mark resends it.
        bob.send(JsonParser.parseString("{op:'black',seq:2,uid:'1001',black:true}").getAsJsonObject());
        bob.next("reply");
        OneMTSDKUnityBridge.call("OneMTIMBridge", "startDetailChatUI", "{\"type\":1,\"targetId\":\"2002\"}");
        assertTrue(GameHost.runUntil(() -> "2002".contentEquals(title.getText())));
        ((EditText) screen.findViewById(R.id.edtInput)).setText("hey");
        screen.findViewById(R.id.btnSend).performClick();
        // The failure shows twice: the mark on the message at position 0, then the notice as a
        // toast.
        assertTrue(GameHost.runUntil(() -> messages.findViewHolderForAdapterPosition(0) != null
                && messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_send_fail).getVisibility() == View.VISIBLE));
        assertTrue(GameHost.runUntil(() -> "You cannot send messages to this player".equals(ShadowToast.getTextOfLatestToast())));
        bob.send(JsonParser.parseString("{op:'black',seq:3,uid:'1001',black:false}").getAsJsonObject());
        bob.next("reply");
        // Clicking the failed mark resends; bob gets "hey" again as Base64 data.
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_send_fail).performClick();
        JsonObject again = bob.next("msg").getAsJsonObject("msg");
        assertEquals("hey", new String(Base64.getDecoder().decode(again.get("data").getAsString()), StandardCharsets.UTF_8));
        // One item afterwards means the resend reuses the failed entry rather than adding one, and
        // its mark is gone.
        assertTrue(GameHost.runUntil(() -> messages.getAdapter().getItemCount() == 1 && messages.findViewHolderForAdapterPosition(0) != null
                && messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_send_fail).getVisibility() == View.GONE));

        // The listed word is masked in the shown text, also after a Turkish capital dotted I.
        ((EditText) screen.findViewById(R.id.edtInput)).setText("\u0130 darn");
        screen.findViewById(R.id.btnSend).performClick();
        bob.next("msg");
        // The check is on what the player sees, at position 1 after "hey".
        assertTrue(GameHost.runUntil(() -> messages.findViewHolderForAdapterPosition(1) != null && "\u0130 ****".contentEquals(
                ((TextView) messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contentTextView)).getText())));
    }
}
