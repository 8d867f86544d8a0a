/*
 * Defines the base row of the conversation message list: each holder keeps the fragment, adapter,
 * bound message and the fragment's ConversationViewModel, which subclasses use to act on a
 * message. Subclasses find their views once in findView and fill them on each onBind. The
 * long-press menu is read from annotated methods: a tag is matched against the
 * @MessageContextMenuItem annotations of this holder's public methods to get a title, and the
 * filter and confirm hooks let a subclass drop an item or ask before it runs.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.ConversationViewModel;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;

import java.lang.reflect.Method;

/**
 * A message row of the conversation screen. The adapter makes it for the contents named in its
 * @MessageContentType, calls findView once, then onBind for each message shown. Its
 * @MessageContextMenuItem methods make the long-press menu; contextMenuItemFilter returning true
 * leaves an item out.
 */
public abstract class MessageContentViewHolder extends RecyclerView.ViewHolder {

    protected IMBaseFragment context;
    protected RecyclerView.Adapter adapter;
    protected UiMessage message;
    protected ConversationViewModel conversationViewModel;

    public MessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.context = fragment;
        this.adapter = adapter;
        // Scoped to the fragment, so every holder in one fragment gets the same
        // ConversationViewModel instance the fragment itself uses.
        this.conversationViewModel = new ViewModelProvider(fragment).get(ConversationViewModel.class);
    }

    public void findView(View view) {
    }

    public void onBind(UiMessage message, int position) {
        // Holders are reused as the list scrolls, so this field always holds the message of the
        // latest bind and changes with each one.
        this.message = message;
    }

    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        // The default keeps every menu item; subclasses override it for tags they gate.
        return false;
    }

    /** The menu item's title: its annotation's unless a holder names it. */
    public String contextMenuItemTitle(UiMessage message, String tag) {
        // With no annotated method for the tag, the tag itself is the title, so "Report" without a
        // matching annotation still shows as "Report".
        MessageContextMenuItem item = menuItem(tag);
        return item == null ? tag : item.title();
    }

    /** The question asked before a confirmed item runs. */
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        return "";
    }

    private MessageContextMenuItem menuItem(String tag) {
        // getMethods covers public methods a subclass inherits, so an item declared in a parent
        // holder is found too; the first annotation whose tag matches wins.
        for (Method method : getClass().getMethods()) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            if (item != null && item.tag().equals(tag)) {
                return item;
            }
        }
        return null;
    }
}
