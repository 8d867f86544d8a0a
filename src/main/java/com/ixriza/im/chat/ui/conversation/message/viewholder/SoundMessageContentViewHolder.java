/*
 * Shows a voice message's duration, with an extra dot while a received message has not been played
 * yet. A tap passes the message to the shared ConversationViewModel, which decides whether to play
 * or stop it.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;

/**
 * A voice message: its length, marked while a received one is unplayed; a tap plays it (or stops
 * it while it plays) through the view model's player.
 */
@EnableContextMenu
@MessageContentType(SoundMessageContent.class)
public class SoundMessageContentViewHolder extends NormalMessageContentViewHolder {
    private TextView durationView;

    public SoundMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        durationView = view.findViewById(R.id.tv_voice_duration);
    }

    @Override
    public void onBind(UiMessage message) {
        // The cast holds because the adapter binds this holder only to SoundMessageContent, as its
        // @MessageContentType declares.
        SoundMessageContent sound = (SoundMessageContent) message.message.content;
        // Only received messages can be unplayed; the user's own voice messages never get the dot.
        boolean unplayed = message.message.direction == MessageDirection.Receive && message.message.status != MessageStatus.Played;
        // An unplayed 5-second message reads "● ▶ 5\"", and the same message once played reads "▶
        // 5\"".
        durationView.setText((unplayed ? "\u25CF " : "") + "\u25B6 " + sound.duration + "\"");
        // The listener is set again on every bind, so a reused holder never plays a previous
        // message.
        durationView.setOnClickListener(v -> conversationViewModel.clickPlayAudio(message));
    }
}
