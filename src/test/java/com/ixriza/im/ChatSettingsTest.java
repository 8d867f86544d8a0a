/*
 * Checks the settings opened from the chat screen while a peer's French message is shown and that
 * peer is blocked. The auto-translate switch stores setting 1 on the server and rewrites the shown
 * message in place. The VIP list's chat box switch adds setting 6 with value 0. The blacklist
 * opened from the settings unblocks the peer until the server's list is empty. The settings map
 * for 1001 builds up across steps, so the steps must run in this order.
 */
package com.ixriza.im;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.host.ChatServer;
import com.ixriza.host.ChatUiEndpoints;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback;
import com.ixriza.im.client.remote.GeneralListCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings dialog from the chat screen: auto-translate turned on (kept by the server, the
 * shown messages translated in place), the VIP chat box switch, and the blacklist dialog
 * unblocking a player.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    @Test
    public void autoTranslateAndUnblockFromTheSettings() throws Exception {
        GameHost.server();
        ChatServer.get().setImConfig(JsonParser.parseString("{imSwitch:1,privateChatPreview:1,blacklist:1,messageReport:1,"
                + "messageKeepTime:90,vipSettingView:7}").getAsJsonObject());
        ChatPeer.startChat("1001");
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
        View screen = ChatPeer.openChatScreen();
        ChatUiEndpoints.translations.put("bonjour", "hello");
        ChatPeer bob = ChatPeer.login("2002");
        bob.next("auth");
        bob.sendMessage("Group", "world_7", 1, "bonjour");
        RecyclerView messages = screen.findViewById(R.id.swipe_target);
        assertTrue(GameHost.runUntil(() -> messages.findViewHolderForAdapterPosition(0) != null));
        boolean[] blocked = new boolean[1];
        // The block is set through ChatManager, so the blacklist dialog below has one entry to
        // show.
        ChatManager.Instance().setBlackList("2002", true, 0L, new GeneralCallback() {
            public void onSuccess() { blocked[0] = true; }
            public void onFail(int code) { }
        });
        assertTrue(GameHost.runUntil(() -> blocked[0]));

        screen.findViewById(R.id.rv_black).performClick();
        View settings = activity.getSupportFragmentManager().findFragmentByTag(UserSettingFragment.class.getName()).getView();
        RecyclerView rows = settings.findViewById(R.id.rv_user_setting_list);
        // Waits for row 3 so all the setting rows are bound; row 0 is auto-translate.
        assertTrue(GameHost.runUntil(() -> rows.findViewHolderForAdapterPosition(3) != null));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sc_switch_compat).performClick();
        // Map.of equality ignores order, so only the stored keys and values matter: {1=1}.
        assertTrue(GameHost.runUntil(() -> Map.of(1, 1).equals(ChatUiEndpoints.settings.get("1001"))));
        // The same row's content text changes from bonjour to hello, with no new row added.
        assertTrue(GameHost.runUntil(() -> "hello".contentEquals(((TextView) messages.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.contentTextView)).getText())));

        // The VIP list: its title, then the level, avatar frame and chat box switches.
        RecyclerView vip = settings.findViewById(R.id.rvVip);
        // Position 3 is the chat box switch after the title, level and avatar frame rows.
        assertTrue(GameHost.runUntil(() -> vip.findViewHolderForAdapterPosition(3) != null));
        vip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.sc_switch_compat).performClick();
        // The earlier setting stays while key 6 is added as 0.
        assertTrue(GameHost.runUntil(() -> Map.of(1, 1, 6, 0).equals(ChatUiEndpoints.settings.get("1001"))));

        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_item).performClick();
        View blackList = activity.getSupportFragmentManager().findFragmentByTag(BlackListFragment.class.getName()).getView();
        RecyclerView blacks = blackList.findViewById(R.id.rv_black_list);
        assertTrue(GameHost.runUntil(() -> blacks.getAdapter() != null && blacks.findViewHolderForAdapterPosition(0) != null));
        assertEquals("2002", ((TextView) blacks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        ((SwitchCompat) blacks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sc_switch_compat)).setChecked(false);
        assertTrue(GameHost.runUntil(() -> blacks.getAdapter().getItemCount() == 0));
        List<String> left = new ArrayList<>();
        ChatManager.Instance().getBlackList(new GeneralListCallback() {
            // String.valueOf of a list prints its elements, so the wait below passes only on an
            // empty server list.
            public void onSuccess(List<String> ids) { left.add(String.valueOf(ids)); }
            public void onFail(int code) { }
        });
        assertTrue(GameHost.runUntil(() -> left.contains("[]")));
    }
}
