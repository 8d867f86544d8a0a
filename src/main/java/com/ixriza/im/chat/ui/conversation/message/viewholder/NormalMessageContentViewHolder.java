/*
 * Builds the shared part of every user-message row and then hands off to the subclass's content.
 * Each bind first resets the name, avatar, failure mark and translation views from the message's
 * direction and status, and only then calls the abstract onBind(message), so subclasses start from
 * cleared views. The Report menu item is offered only on received messages while the server switch
 * allows it. Before it runs, it checks a report interval from ServerTimeManager, then calls
 * ReportApi and shows a toast on the main thread if the call fails.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.ReportApi;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.remote.ChatManager;

/**
 * A message from a user: portrait and name (receive side), the content, the translation toggle,
 * the mark of a sent message that failed (a tap sends it again), and the Report menu action shared
 * by every user message.
 */
public abstract class NormalMessageContentViewHolder extends MessageContentViewHolder {

    protected ImageView iv_translation;
    protected View tv_bg_translation;
    protected ImageView portraitImageView;
    protected TextView nameTextView;
    protected View sendFailView;

    public NormalMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        iv_translation = view.findViewById(R.id.iv_translation);
        tv_bg_translation = view.findViewById(R.id.tv_bg_translation);
        portraitImageView = view.findViewById(R.id.portraitImageView);
        nameTextView = view.findViewById(R.id.tv_name);
        sendFailView = view.findViewById(R.id.iv_send_fail);
    }

    @Override
    public void onBind(UiMessage message, int position) {
        super.onBind(message, position);
        // Direction drives the layout: the sender's name shows only on received messages.
        boolean receive = message.message.direction == MessageDirection.Receive;
        nameTextView.setVisibility(receive ? View.VISIBLE : View.GONE);
        nameTextView.setText(message.name);
        // A message with no messageExtra gives a null portrait, and Glide then leaves the
        // placeholder image in place.
        String portrait = message.message.messageExtra != null ? message.message.messageExtra.avatar : null;
        Glide.with(context).load(portrait).placeholder(R.mipmap.ic_default_pic).into(portraitImageView);
        // Only sent messages can carry the failure mark, so received rows never show it, whatever
        // their status.
        boolean failed = !receive && message.message.status == MessageStatus.Send_Failure;
        sendFailView.setVisibility(failed ? View.VISIBLE : View.GONE);
        // The listener is cleared when the message has not failed, because the holder is reused
        // and a stale listener would resend whatever message it was bound to before.
        sendFailView.setOnClickListener(failed ? v -> conversationViewModel.resendMessage(message.message, null) : null);
        // Translation views start hidden on every bind; a subclass can show them again in its own
        // onBind, which runs after this.
        hideTranslation();
        // Runs last so the subclass binds its content on top of views already reset above.
        onBind(message);
    }

    public abstract void onBind(UiMessage message);

    public void hideTranslation() {
        iv_translation.setVisibility(View.GONE);
        tv_bg_translation.setVisibility(View.GONE);
    }

    /** Reporting is offered on others' messages while the server's config allows it. */
    @Override
    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        // Returning true hides the item. With the switch on and a received message this gives
        // false, so Report shows; with the switch off, or on the user's own message, it is hidden.
        if ("Report".equals(tag)) {
            return !SwitchManager.getInstance().getMsgReport()
                    || message.message.direction == MessageDirection.Send;
        }
        return super.contextMenuItemFilter(message, tag);
    }

    @Override
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        if ("Report".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opration_report_confirm_tooltip);
        }
        return super.contextMenuItemConfirmTitle(message, tag);
    }

    @MessageContextMenuItem(tag = "Report", title = "Report", confirm = true, priority = 15)
    public void report(View itemView, UiMessage message) {
        ServerTimeManager times = ServerTimeManager.getInstance();
        // One report per interval (seconds, from the server's config).
        if (System.currentTimeMillis() - times.getLastReportTime() < times.getReportIntervalTime() * 1000) {
            Toast.makeText(context.getContext(), UIUtils.getString(R.string.sdk_im_server_busy), Toast.LENGTH_SHORT).show();
            return;
        }
        // The report names the message by its conversation and server message uid.
        ReportApi.report(context.getContext(), message.message.conversation, message.message.messageUid, new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(String code, String msg) {
                // Posted to the main handler so the toast is made on the main thread, whichever
                // thread the callback arrives on.
                ChatManager.Instance().getMainHandler().post(() -> Toast.makeText(ChatManager.getgContext(),
                        UIUtils.getString(R.string.sdk_im_server_busy), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onServerFailure(String code, String msg) {
                // Server-side failures get the same busy toast as other failures.
                onFailure(code, msg);
            }
        });
    }
}
