/*
 * Blocks thirty players, ids 3000 to 3029, for player 1001 on the chat server, then opens the
 * blacklist dialog from the fourth settings row and closes it before its list can load. A direct
 * getBlackList call is then made, and the test waits until it answers, so the list has come back
 * while the dialog is gone. The dialog is then opened again. One player is unblocked by turning
 * off the first row's switch, which must shrink the list to 29. After scrolling to the last row,
 * every row on screen must still show its switch on.
 */
package com.ixriza.im;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.host.ChatServer;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralListCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The blacklist dialog, closed before its list comes, then opened again: a player is unblocked
 * and the rows that are recycled for the others still show them blocked.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBlacklistTest {

    @Test
    public void blacklistClosedEarlyAndItsRecycledRowsShowBlocked() throws Exception {
        GameHost.server();
        for (int i = 0; i < 30; i++) {
            ChatServer.get().block("1001", String.valueOf(3000 + i));
        }
        ChatPeer.startChat("1001");
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
        View screen = ChatPeer.openChatScreen();
        screen.findViewById(R.id.rv_black).performClick();
        RecyclerView rows = activity.getSupportFragmentManager().findFragmentByTag(UserSettingFragment.class.getName())
                .getView().findViewById(R.id.rv_user_setting_list);
        assertTrue(GameHost.runUntil(() -> rows.findViewHolderForAdapterPosition(3) != null));

        // Closed at once: the list's answer comes to a dialog that is gone.
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_item).performClick();
        // Running pending transactions makes the dialog fragment exist before findFragmentByTag
        // looks it up; without this the lookup could return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().findFragmentByTag(BlackListFragment.class.getName()).getView()
                .findViewById(R.id.iv_close).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // later only collects the answer so the test can wait on it; its contents are never
        // checked.
        List<String> later = new ArrayList<>();
        ChatManager.Instance().getBlackList(new GeneralListCallback() {
            public void onSuccess(List<String> ids) { later.add(String.valueOf(ids)); }
            public void onFail(int code) { }
        });
        assertTrue(GameHost.runUntil(() -> !later.isEmpty()));
        GameHost.idle();

        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_item).performClick();
        RecyclerView blacks = activity.getSupportFragmentManager().findFragmentByTag(BlackListFragment.class.getName())
                .getView().findViewById(R.id.rv_black_list);
        assertTrue(GameHost.runUntil(() -> blacks.getAdapter() != null && blacks.findViewHolderForAdapterPosition(0) != null));
        ((SwitchCompat) blacks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sc_switch_compat)).setChecked(false);
        // Turning the first switch off removes that player, so the 30 blocked ids become 29 rows.
        assertTrue(GameHost.runUntil(() -> blacks.getAdapter().getItemCount() == 29));
        blacks.scrollToPosition(28);
        assertTrue(GameHost.runUntil(() -> blacks.findViewHolderForAdapterPosition(28) != null));
        // Only attached children are checked, which after scrolling to position 28 are the rows
        // near the end, built from views reused as the list scrolled.
        for (int i = 0; i < blacks.getChildCount(); i++) {
            assertTrue(((SwitchCompat) blacks.getChildAt(i).findViewById(R.id.sc_switch_compat)).isChecked());
        }
    }
}
