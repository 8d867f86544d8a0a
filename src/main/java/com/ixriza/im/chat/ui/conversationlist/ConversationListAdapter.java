/*
 * Lists conversations for the drawer and for the share picker from a private copy of the list the
 * caller gives it. Each row shows the conversation's title (the group name, or the user's display
 * name from ChatManager's cache), a short text for the last message, and an unread badge. The
 * selected conversation is shown at full opacity with no badge, and the others are dimmed. A tap
 * passes the row's ConversationInfo to the click listener if one is set.
 */
package com.ixriza.im.chat.ui.conversationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;

import java.util.ArrayList;
import java.util.List;

/** The drawer's conversations: name, last message and unread count; the open one is marked. */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.Holder> {

    public interface OnClickConversationsItemListener {
        void onConversationsItemClick(ConversationInfo conversationInfo);
    }

    private final Fragment fragment;
    /**
     * Never null: both the setter and clear replace it with a new list.
     */
    private List<ConversationInfo> conversationInfos = new ArrayList<>();
    private OnClickConversationsItemListener listener;

    public ConversationListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnClickConversationsItemListener(OnClickConversationsItemListener listener) {
        this.listener = listener;
    }

    public List<ConversationInfo> getConversationInfos() {
        // Returns the adapter's own list, so changing it changes what the rows show without any
        // notify call.
        return conversationInfos;
    }

    public void setConversationInfos(List<ConversationInfo> infos) {
        // A copy is kept, so the caller changing its list later cannot shift rows under the
        // adapter; null becomes an empty list.
        conversationInfos = infos == null ? new ArrayList<>() : new ArrayList<>(infos);
    }

    public void updateConversationList(List<ConversationInfo> infos) {
        setConversationInfos(infos);
        // A full refresh, since the new list may differ from the old one in any row.
        notifyDataSetChanged();
    }

    public void clear() {
        // Replaces the list rather than emptying it, so a list obtained earlier from
        // getConversationInfos keeps its items.
        conversationInfos = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return conversationInfos.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ConversationInfo info = conversationInfos.get(position);
        holder.name.setText(title(info));
        holder.text.setText(digest(info.lastMessage));
        // A missing unread count is treated as 0.
        int unread = info.unreadCount == null ? 0 : info.unreadCount.unread;
        // The open conversation's messages are already being read, so its badge is hidden even
        // when its count is above zero.
        holder.unread.setVisibility(unread > 0 && !info.isSelected ? View.VISIBLE : View.GONE);
        // The count is capped for display: 150 shows as "99+" and 7 shows as "7".
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.itemView.setSelected(info.isSelected);
        // Conversations that are not open are drawn at 70% opacity.
        holder.itemView.setAlpha(info.isSelected ? 1f : 0.7f);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so it can be set after rows are bound.
            if (listener != null) listener.onConversationsItemClick(info);
        });
    }

    /**
     * Reads only cached info (refresh false). A group with no cached info or no name falls back to
     * its target id.
     */
    static String title(ConversationInfo info) {
        if (info.conversation.isGroup()) {
            GroupInfo group = ChatManager.Instance().getGroupInfo(info.conversation.target, false);
            return group == null || group.name == null ? info.conversation.target : group.name;
        }
        return ChatManager.Instance().getUserDisplayName(ChatManager.Instance().getUserInfo(info.conversation.target, false));
    }

    /**
     * Turns the last message into one line of text; a null message, null content, or an unhandled
     * content type all give "".
     */
    private static String digest(Message message) {
        if (message == null || message.content == null) {
            return "";
        }
        if (message.content instanceof TextMessageContent) {
            return ((TextMessageContent) message.content).getContent();
        }
        // Share contents use their prepared HTML with the tags stripped; when parseShowContent is
        // null, none of the later checks match a share, so the result is "".
        if (message.parseShowContent != null && (message.content instanceof ShareMessageContent || message.content instanceof SystemShareMessageContent)) {
            return android.text.Html.fromHtml(message.parseShowContent).toString();
        }
        if (message.content instanceof SoundMessageContent) {
            return "[voice]";
        }
        if (message.content instanceof StickerMessageContent) {
            return "[sticker]";
        }
        return "";
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;
        final TextView unread;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            text = itemView.findViewById(R.id.tv_text);
            unread = itemView.findViewById(R.id.tv_unread_count);
        }
    }
}
