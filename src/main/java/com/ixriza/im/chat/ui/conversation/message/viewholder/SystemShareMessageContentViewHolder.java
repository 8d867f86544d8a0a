/*
 * Shows a system share message as a single line of HTML text, using the same lookup order as
 * ordinary share messages. The order is the message's parseShowContent (when messageExtra is
 * non-null), then ShareParseLruCache by conversation target and message uid. When neither has
 * text, a parse request goes to CallGameProxy.parseMsgContent and the line stays blank. The
 * context menu hooks answer true for every tag and return empty titles.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.cache.ShareParseLruCache;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.game.CallGameProxy;

@MessageContentType(SystemShareMessageContent.class)
public class SystemShareMessageContentViewHolder extends MessageContentViewHolder {
    TextView notificationTextView;

    public SystemShareMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        notificationTextView = view.findViewById(R.id.notificationTextView);
    }


    @Override
    public void onBind(UiMessage message, int position) {
        // The positional bind runs the superclass work first, then the content lookup in the
        // one-argument overload.
        super.onBind(message, position);
        onBind(message);
    }


    protected void onBind(UiMessage message) {
        // 已经解析过了，走缓存
        if (message.message.messageExtra != null) {
            if (!TextUtils.isEmpty(message.message.parseShowContent)) {
                String tempStr = message.message.parseShowContent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    notificationTextView.setText(Html.fromHtml(tempStr, Html.FROM_HTML_MODE_COMPACT));
                }else{
                    notificationTextView.setText(Html.fromHtml(tempStr));
                }
                return;
            }
        }

        String tempStr = ShareParseLruCache.getInstance().getSharePareseContent(message.message.conversation.target, message.message.messageUid);

        if (TextUtils.isEmpty(tempStr)) {
            String content = ((SystemShareMessageContent)message.message.content).getContent();
            CallGameProxy.getInstance().parseMsgContent(message.message.conversation.target, message.message.messageUid, content);
            // Cleared so a recycled view does not show stale text before this message's content is
            // available.
            notificationTextView.setText("");
        } else {
            //已经解析过了
            message.message.parseShowContent = tempStr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                notificationTextView.setText(Html.fromHtml(tempStr, Html.FROM_HTML_MODE_COMPACT));
            }else{
                notificationTextView.setText(Html.fromHtml(tempStr));
            }
        }
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        return true;
    }

    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        return "";
    }

    @Override
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        return "";
    }


}
