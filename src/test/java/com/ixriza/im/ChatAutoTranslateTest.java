/*
 * Drives the chat screen under Robolectric to check that turning auto-translate on sends a
 * translate request naming fewer message ids than the chat holds. A second peer sends thirty group
 * messages, and the test waits until the message list's adapter holds all thirty. It then opens
 * the settings and flips the switch in the first row. Finally it reads the first request sent to
 * the translate path and parses its messageIds field as a JSON array, whose size must be above
 * zero and below thirty.
 */
package com.ixriza.im;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.host.StandInServer;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Auto-translate turned on in the settings, with more messages than the chat screen shows: the
 * translation request asks only for the shown ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAutoTranslateTest {

    @Test
    public void autoTranslateAsksOnlyForTheShownMessages() throws Exception {
        StandInServer server = GameHost.server();
        ChatPeer.startChat("1001");
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        View screen = ChatPeer.openChatScreen();
        ChatPeer bob = ChatPeer.login("2002");
        bob.next("auth");
        for (int i = 0; i < 30; i++) {
            bob.sendMessage("Group", "world_7", 1, "bonjour");
        }
        RecyclerView messages = screen.findViewById(R.id.swipe_target);
        // Waiting on the adapter count makes sure all thirty messages are in the list before
        // translation is switched on.
        assertTrue(GameHost.runUntil(() -> messages.getAdapter().getItemCount() == 30));

        screen.findViewById(R.id.rv_black).performClick();
        View settings = ((FragmentActivity) IxriZaCore.getGameActivity()).getSupportFragmentManager()
                .findFragmentByTag(UserSettingFragment.class.getName()).getView();
        RecyclerView rows = settings.findViewById(R.id.rv_user_setting_list);
        // The row's view holder exists only once the settings list has laid out, so clicking
        // earlier would throw on null.
        assertTrue(GameHost.runUntil(() -> rows.findViewHolderForAdapterPosition(0) != null));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sc_switch_compat).performClick();
        assertTrue(GameHost.runUntil(() -> server.received().stream().anyMatch(r -> r.path.equals("/im/v1/translate"))));
        // messageIds comes back as a string holding a JSON array, so it is parsed again below;
        // with thirty messages sent, a count of 12 passes, while 0 or 30 fails.
        String asked = server.received().stream().filter(r -> r.path.equals("/im/v1/translate")).findFirst().get()
                .reqdata().get("messageIds").getAsString();
        int count = JsonParser.parseString(asked).getAsJsonArray().size();
        assertTrue(asked, count > 0 && count < 30);
    }
}
