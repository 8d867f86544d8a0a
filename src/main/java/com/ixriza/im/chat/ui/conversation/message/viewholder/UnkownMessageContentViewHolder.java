/*
 * Shows a fixed placeholder text for messages whose content is UnknownMessageContent. The context
 * menu is enabled, and the Report item takes its title from string resources.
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
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.UnknownMessageContent;

@EnableContextMenu
@MessageContentType(UnknownMessageContent.class)
public class UnkownMessageContentViewHolder extends NormalMessageContentViewHolder {
    TextView contentTextView;

    public UnkownMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        contentTextView = view.findViewById(R.id.contentTextView);
    }

    @Override
    public void onBind(UiMessage message) {
        // The message itself is never read, so every bound row shows the same literal text.
        contentTextView.setText("unknown message");
    }

    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        // Only Report is titled here; every other tag keeps the superclass title.
        if ("Report".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opration_report_linkbutton);
        }
        return super.contextMenuItemTitle(message, tag);
    }
}
