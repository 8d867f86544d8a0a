/*
 * Checks that a group message arriving while the chat is open shows as a row, and that the row's
 * long-press menu works against the server. The translation for the text is seeded before the
 * message is sent. pick long-presses the row, lays out the menu dialog, taps the named item and
 * returns the menu's titles. Translate fills the row's translation view. Report, once its
 * confirmation dialog is accepted, records a report whose target is the group.
 */
package com.ixriza.im;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.host.ChatUiEndpoints;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A message another player sends while the chat is open shows at once; its long-press menu
 * (copy, translate, report) translates it through the server and reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {

    @Test
    public void receivedMessageIsTranslatedAndReportedFromItsMenu() throws Exception {
        ChatPeer.startChat("1001");
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        View screen = ChatPeer.openChatScreen();

        // Seeded before the message arrives, so the server can answer the translate request.
        ChatUiEndpoints.translations.put("bonjour", "hello");
        ChatPeer bob = ChatPeer.login("2002");
        bob.next("auth");
        bob.sendMessage("Group", "world_7", 1, "bonjour");
        RecyclerView messages = screen.findViewById(R.id.swipe_target);
        assertTrue(GameHost.runUntil(() -> messages.findViewHolderForAdapterPosition(0) != null));
        View row = messages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bonjour", ((TextView) row.findViewById(R.id.contentTextView)).getText().toString());

        // The returned string also checks the menu's items and their order.
        assertEquals("[Copy, Translate, Report]", pick(row, "Translate"));
        assertTrue(GameHost.runUntil(() -> {
            // The view holder is fetched again on every poll because the row can rebind when the
            // translation arrives.
            TextView t = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_translation);
            return t.getVisibility() == View.VISIBLE && "hello".contentEquals(t.getText());
        }));

        pick(messages.findViewHolderForAdapterPosition(0).itemView, "Report");
        // The latest dialog here is the report confirmation that pick's tap opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        assertTrue(GameHost.runUntil(() -> !ChatUiEndpoints.reports.isEmpty()));
        // The report targets the group id, not the sender 2002.
        assertEquals("world_7", ChatUiEndpoints.reports.get(0).get("targetId").getAsString());
    }

    /** Long-presses the row's content, taps the named menu item; returns the menu's items. */
    private static String pick(View row, String title) {
        // The long press on the content frame opens the menu as a dialog.
        row.findViewById(R.id.fl_message_content).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView items = menu.findViewById(R.id.cv_dialog_message);
        // A RecyclerView creates its rows only during layout. Without this explicit 600 by 800
        // layout, findViewHolderForAdapterPosition would return null for every item.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 600, 800);
        StringBuilder all = new StringBuilder("[");
        View chosen = null;
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            String text = ((TextView) item.findViewById(R.id.tv_text)).getText().toString();
            all.append(i > 0 ? ", " : "").append(text);
            if (text.equals(title)) {
                chosen = item;
            }
        }
        // If no item carries the title, chosen is still null and this throws, which fails the
        // test.
        chosen.performClick();
        // Runs the click's pending work before the caller checks its results.
        GameHost.idle();
        return all.append("]").toString();
    }
}
