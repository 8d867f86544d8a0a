/*
 * Keeps the conversation's message list and builds a row for each message. A row's view type packs
 * the holder index together with a sent flag; onCreateViewHolder unpacks it, inflates either the
 * common row with the content layout nested inside or the content layout alone, and builds the
 * holder by reflection. Every insert, update and remove first looks the message up with indexOf,
 * so a message already in the list is never added twice. Binding wires portrait clicks to the
 * listeners and a long press on the content to a menu built from the holder's annotated methods.
 */
package com.ixriza.im.chat.ui.conversation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.conversation.message.viewholder.MessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.NormalMessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.ShareMessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.SoundMessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.StickerMessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.SystemShareMessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.TextMessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.UnkownMessageContentViewHolder;
import com.ixriza.im.chat.ui.widget.DialogOnLongMessageItem;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The conversation's messages. Each row's holder is the one whose @MessageContentType names the
 * message's content (unknown contents get the unknown holder); user messages sit in the common
 * row (portrait, name, translation toggle), sent ones on the other side. A long press opens the
 * holder's menu.
 */
public class ConversationMessageAdapter extends RecyclerView.Adapter<MessageContentViewHolder> {

    public interface OnPortraitClickListener {
        void onPortraitClick(Message message);
    }

    public interface OnPortraitLongClickListener {
        void onPortraitLongClick(UserInfo userInfo);
    }

    /** The holders, and the content layout each one shows. */
    private static final List<Class<? extends MessageContentViewHolder>> HOLDERS = Arrays.asList(
            TextMessageContentViewHolder.class, ShareMessageContentViewHolder.class,
            SystemShareMessageContentViewHolder.class, StickerMessageContentViewHolder.class,
            SoundMessageContentViewHolder.class, UnkownMessageContentViewHolder.class);
    /**
     * Kept in step with HOLDERS: entry i is the content layout of holder i, so the two must be
     * reordered together. The text and share holders use the same layout.
     */
    private static final int[] LAYOUTS = {R.layout.conversation_item_text_content, R.layout.conversation_item_text_content,
            R.layout.conversation_item_system_share_content, R.layout.conversation_item_sticker_content,
            R.layout.conversation_item_sound_content, R.layout.conversation_item_unknown_content};
    /**
     * The unknown holder must stay last, because this takes the last index (5) as the fallback.
     */
    private static final int UNKNOWN = HOLDERS.size() - 1;
    /**
     * Sent messages have this bit set in their view type, and it lies above every holder index.
     * Sent and received rows of one holder therefore get different types and are never recycled
     * into each other; for example, a sent sticker is 3 | 0x100 = 259.
     */
    private static final int SENT = 0x100;

    private final IMBaseFragment fragment;
    private List<UiMessage> messages = new ArrayList<>();
    private OnPortraitClickListener portraitClickListener;
    private OnPortraitLongClickListener portraitLongClickListener;

    public ConversationMessageAdapter(Fragment fragment) {
        // The cast requires an IMBaseFragment; any other fragment throws ClassCastException here.
        this.fragment = (IMBaseFragment) fragment;
    }

    public void setOnPortraitClickListener(OnPortraitClickListener listener) {
        portraitClickListener = listener;
    }

    public void setOnPortraitLongClickListener(OnPortraitLongClickListener listener) {
        portraitLongClickListener = listener;
    }

    public List<UiMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<UiMessage> messages) {
        // The list is copied, so later changes to the caller's list do not reach the adapter. No
        // notify is sent here, so the caller must refresh.
        this.messages = messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }

    public UiMessage getItem(int position) {
        return messages.get(position);
    }

    public void addNewMessage(UiMessage message) {
        if (message == null || indexOf(message.message) >= 0) {
            return;
        }
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    /** Received messages (of a group, possibly not in order) go in by their server time. */
    public void addNewMessages(List<UiMessage> newMessages, boolean isGroup) {
        if (newMessages == null || newMessages.isEmpty()) {
            return;
        }
        for (UiMessage message : newMessages) {
            // indexOf checks the list as it grows, so a message that appears twice in newMessages
            // is added once.
            if (indexOf(message.message) < 0) {
                messages.add(message);
            }
        }
        if (isGroup) {
            // For a group the whole list, old and new messages alike, is reordered by serverTime.
            messages.sort(Comparator.comparingLong(m -> m.message.serverTime));
        }
        // A full refresh is needed because sorting can move any row.
        notifyDataSetChanged();
    }

    public void addMessagesAtHead(List<UiMessage> older) {
        if (older == null || older.isEmpty()) {
            return;
        }
        List<UiMessage> fresh = new ArrayList<>();
        for (UiMessage message : older) {
            if (indexOf(message.message) < 0) {
                fresh.add(message);
            }
        }
        // The messages keep the order they were given in and go before the current first one,
        // shifting every existing row down by fresh.size().
        messages.addAll(0, fresh);
        notifyItemRangeInserted(0, fresh.size());
    }

    public void updateMessage(UiMessage message) {
        if (message == null) {
            return;
        }
        int index = indexOf(message.message);
        // A message not already in the list is ignored, not added.
        if (index >= 0) {
            messages.set(index, message);
            notifyItemChanged(index);
        }
    }

    public void updateMessages(List<UiMessage> list) {
        if (list != null) {
            for (UiMessage message : list) {
                updateMessage(message);
            }
        }
    }

    public void removeMessage(UiMessage message) {
        int index = message == null ? -1 : indexOf(message.message);
        if (index >= 0) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
    }

    /** The same message: the same local id, or the same server id once it has one. */
    private int indexOf(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            Message m = messages.get(i).message;
            // A messageId or messageUid of 0 never matches, so a message with neither id is found
            // only by identity.
            if (m == message || (message.messageId > 0 && m.messageId == message.messageId)
                    || (message.messageUid > 0 && m.messageUid == message.messageUid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position).message;
        int holder = holderFor(message.content);
        return message.direction == MessageDirection.Send ? holder | SENT : holder;
    }

    private static int holderFor(MessageContent content) {
        for (int i = 0; i < HOLDERS.size(); i++) {
            // Every holder listed must carry @MessageContentType, because its value is read
            // directly. The first holder in list order that names the content's exact class wins;
            // subclasses do not match.
            MessageContentType type = HOLDERS.get(i).getAnnotation(MessageContentType.class);
            for (Class<? extends MessageContent> c : type.value()) {
                if (content != null && c == content.getClass()) {
                    return i;
                }
            }
        }
        // Null content and classes no holder names both fall back to the unknown holder.
        return UNKNOWN;
    }

    @NonNull
    @Override
    public MessageContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Removes the sent bit again: 259 becomes holder 3.
        int index = viewType & ~SENT;
        Class<? extends MessageContentViewHolder> cls = HOLDERS.get(index);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        // Only holders derived from NormalMessageContentViewHolder get the common row around their
        // content.
        if (NormalMessageContentViewHolder.class.isAssignableFrom(cls)) {
            itemView = inflater.inflate(R.layout.conversation_item_message, parent, false);
            inflater.inflate(LAYOUTS[index], (ViewGroup) itemView.findViewById(R.id.fl_message_content), true);
            if ((viewType & SENT) != 0) {
                // A sent row takes the opposite direction to its parent, which moves the portrait
                // to the other side: under an LTR parent the row becomes RTL.
                itemView.findViewById(R.id.ll_message_row).setLayoutDirection(
                        parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
            }
        } else {
            itemView = inflater.inflate(LAYOUTS[index], parent, false);
        }
        try {
            // Each holder class needs a public constructor taking (IMBaseFragment,
            // RecyclerView.Adapter, View); without it creation fails with an IllegalStateException
            // that names the class.
            MessageContentViewHolder holder = cls.getConstructor(IMBaseFragment.class, RecyclerView.Adapter.class, View.class)
                    .newInstance(fragment, this, itemView);
            holder.findView(itemView);
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageContentViewHolder holder, int position) {
        UiMessage message = messages.get(position);
        holder.onBind(message, position);
        // Only rows that have a portrait get listeners. The listener fields are read at click
        // time, so listeners set later still take effect.
        View portrait = holder.itemView.findViewById(R.id.portraitImageView);
        if (portrait != null) {
            portrait.setOnClickListener(v -> {
                if (portraitClickListener != null) portraitClickListener.onPortraitClick(message.message);
            });
            // The long press is always consumed, even when no listener is set.
            portrait.setOnLongClickListener(v -> {
                if (portraitLongClickListener != null) {
                    portraitLongClickListener.onPortraitLongClick(ChatManager.Instance().getUserInfo(message.message.sender, false));
                }
                return true;
            });
        }
        // A row with no content frame takes the long press on the whole item.
        View content = holder.itemView.findViewById(R.id.fl_message_content);
        (content != null ? content : holder.itemView).setOnLongClickListener(v -> showContextMenu(holder, message));
    }

    /** The holder's menu items that its filter keeps, by priority; a confirmed item asks first. */
    private boolean showContextMenu(MessageContentViewHolder holder, UiMessage message) {
        // Returning false leaves the long press unconsumed.
        if (!holder.getClass().isAnnotationPresent(EnableContextMenu.class) || fragment.getActivity() == null) {
            return false;
        }
        List<Method> methods = new ArrayList<>();
        // getMethods lists only public methods, so a menu method must be public and must accept
        // (View, UiMessage), the arguments that invoke passes.
        for (Method method : holder.getClass().getMethods()) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            // A filter that returns true hides that item.
            if (item != null && !holder.contextMenuItemFilter(message, item.tag())) {
                methods.add(method);
            }
        }
        if (methods.isEmpty()) {
            return false;
        }
        // Lower priority values come first.
        methods.sort(Comparator.comparingInt(m -> m.getAnnotation(MessageContextMenuItem.class).priority()));
        List<String> titles = new ArrayList<>();
        for (Method method : methods) {
            titles.add(holder.contextMenuItemTitle(message, method.getAnnotation(MessageContextMenuItem.class).tag()));
        }
        DialogOnLongMessageItem menu = new DialogOnLongMessageItem();
        // A title's position matches its method's position, since both lists are built in the same
        // sorted order.
        menu.build(fragment.getActivity(), titles).itemsCallback((dialog, itemView, position, text) -> {
            dialog.dismiss();
            Method method = methods.get(position);
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            String confirm = holder.contextMenuItemConfirmTitle(message, item.tag());
            // The confirmation is asked only when the annotation requests it and the holder
            // supplies non-empty text.
            if (item.confirm() && !TextUtils.isEmpty(confirm)) {
                new WarnTipDialog.Builder(fragment.getActivity()).setMessage(confirm)
                        .setPositiveButton(android.R.string.ok, view -> invoke(method, holder, message))
                        .setNegativeButton(android.R.string.cancel, view -> { })
                        .show();
            } else {
                invoke(method, holder, message);
            }
        }).show();
        return true;
    }

    private static void invoke(Method method, MessageContentViewHolder holder, UiMessage message) {
        try {
            // Reflective failures are printed and otherwise ignored; the menu has already closed.
            method.invoke(holder, holder.itemView, message);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
