/*
 * Renders a share message as HTML-formatted text inside a chat bubble whose background comes from
 * the message's chat theme. Binding first sets the bubble and resets the translation widgets, then
 * looks for display text in two places in turn: the message's own parseShowContent, then
 * ShareParseLruCache keyed by conversation target and message uid. If neither has text, the raw
 * content goes to CallGameProxy.parseMsgContent and the view stays blank. Text found in the cache
 * is written back onto the message. Tapping the text passes the raw content to
 * CallGameProxy.selectMessageItem and reports the click.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.cache.LruCacheUtil;
import com.ixriza.im.chat.cache.ShareParseLruCache;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.CallGameProxy;

/**
 * The MessageContentType annotation ties this holder to ShareMessageContent messages.
 */
@EnableContextMenu
@MessageContentType(ShareMessageContent.class)
public class ShareMessageContentViewHolder extends NormalMessageContentViewHolder {
    /**
     * Shows the parsed HTML string and is the tap target that forwards the share payload.
     */
    TextView contentTextView;
    TextView tv_translation;
    ImageView iv_translation_loading;
    View v_line;
    /**
     * Bubble container whose background setChat picks on every bind.
     */
    RelativeLayout rv_item_text_backgroud;

    public ShareMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        rv_item_text_backgroud = view.findViewById(R.id.rv_item_text_backgroud);
        contentTextView = view.findViewById(R.id.contentTextView);
        v_line = view.findViewById(R.id.v_line);
        tv_translation = view.findViewById(R.id.tv_translation);
        iv_translation_loading = view.findViewById(R.id.iv_translation_loading);
        // Taps on the text are routed to onClickTest, which reads the holder's current message at
        // tap time.
        contentTextView.setOnClickListener(v -> {
            onClickTest(v);
        });
        iv_translation.setOnClickListener(v -> {
            onClickIvTranslation(v);
        });
    }

    public void onClickIvTranslation(View view) {
    }

    @Override
    public void onBind(UiMessage message) {
        // Background and translation state are set before the content lookup because the early
        // return below would otherwise skip them for cached messages.
        setChat(message);
        setTrans(message);
        // 已经解析过了，走缓存
        if (message.message.messageExtra != null) {
            if (!TextUtils.isEmpty(message.message.parseShowContent)) {
                String tempStr = message.message.parseShowContent;
                // The flagged Html.fromHtml overload needs API 24 (N). Older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentTextView.setText(Html.fromHtml(tempStr, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    contentTextView.setText(Html.fromHtml(tempStr));
                }
                return;
            }
        }

        // The parse cache is keyed by the pair of conversation target and message uid, so
        // identical uids in different conversations do not collide.
        String tempStr = ShareParseLruCache.getInstance().getSharePareseContent(message.message.conversation.target, message.message.messageUid);
        if (TextUtils.isEmpty(tempStr)) {
            String content = ((ShareMessageContent) message.message.content).getContent();
            CallGameProxy.getInstance().parseMsgContent(message.message.conversation.target, message.message.messageUid, content);
            // The text is cleared so a recycled holder does not keep showing another message's
            // content while this one has no parsed text yet.
            contentTextView.setText("");
        } else {
            //已经解析过了
            message.message.parseShowContent = tempStr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentTextView.setText(Html.fromHtml(tempStr, Html.FROM_HTML_MODE_COMPACT));
            } else {
                contentTextView.setText(Html.fromHtml(tempStr));
            }
        }
    }

    /**
     * Bubble background is chosen in this order: the themed nine-patch from LruCacheUtil, then a
     * themed resource id, then the default receive or send bubble. The themed steps run only when
     * switchVipChatThemeId is 1 and chatThemeId is non-empty. For example, switchVipChatThemeId 0
     * goes straight to the default bubble for the message direction.
     */
    private void setChat(UiMessage message) {
        Message msg = message.message;
        if (msg.messageExtra != null && msg.messageExtra.switchVipChatThemeId == 1) {
            if (msg.messageExtra != null && !TextUtils.isEmpty(msg.messageExtra.chatThemeId)) {
                String chatThemeId = msg.messageExtra.chatThemeId;

                String chatPath = ResourceManager.getChat(chatThemeId);
                NinePatchDrawable ninePatchDrawable = LruCacheUtil.getInstance().getNinePatchDrawable(chatPath);
                if (ninePatchDrawable != null) {
                    rv_item_text_backgroud.setBackground(ninePatchDrawable);
                }else {
                    int chatResId = ResourceManager.getChatIdentifier(chatThemeId);
                    // A resource id of zero or below counts as no themed resource and falls back
                    // to the direction-based default.
                    if (chatResId > 0) {
                        rv_item_text_backgroud.setBackgroundResource(chatResId);
                    }else {
                        if(msg.direction == MessageDirection.Receive){
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                        }else{
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                        }
                    }
                }

            }else {
                if(msg.direction == MessageDirection.Receive){
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                }else{
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                }
            }
        }else {
            if(msg.direction == MessageDirection.Receive){
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
            }else{
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
            }
        }
    }

    /**
     * Any exception from the cast, the proxy call or the report is caught and printed, so a failed
     * tap does not propagate.
     */
    public void onClickTest(View view) {
        try {
            ShareMessageContent content = (ShareMessageContent) message.message.content;
            String json = content.getContent();
            CallGameProxy.getInstance().selectMessageItem(json);
            DataReportUtil.reportShareClick(ChatManager.Instance().getUserId(), message.message.messageUid, message.message.messageExtra.contentName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the translate button and stops and hides the loading spinner. This holder never shows
     * translation state on bind.
     */
    public void setTrans(UiMessage message) {
        iv_translation.setVisibility(View.GONE);
        stopIvTranslationLoadingImageView();
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        Message msg = message.message;
        // Translate, hide translation and clip return true unconditionally. Report depends on the
        // sender. Every other tag defers to the superclass.
        if ("Translate".equals(tag)) {
            return true;
        } else if ("hide translation".equals(tag)) {
            return true;
        } else if ("Report".equals(tag)) {
            // For example, an outgoing message whose sender equals the logged-in user id returns
            // true. A received message returns false.
            return msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId());
        } else if ("clip".equals(tag)) {
            return true;
        }
        return super.contextMenuItemFilter(message, tag);
    }

    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        if ("Report".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opration_report_linkbutton);
        }
        return super.contextMenuItemTitle(message, tag);
    }

    @Override
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        if ("Report".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opration_report_confirm_tooltip);
        }
        return super.contextMenuItemConfirmTitle(message, tag);
    }

    /**
     * Shows the divider and an animated loading image, and sizes the divider to the wider of the
     * two text views. For example, widths of 300 and 200 give 300.
     */
    public void setIv_translation_loading() {
        Glide.with(context).load(R.mipmap.ig_sending).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(iv_translation_loading);
        v_line.setVisibility(View.VISIBLE);
        iv_translation_loading.setVisibility(View.VISIBLE);
        v_line.getLayoutParams().width = Math.max(contentTextView.getWidth(), tv_translation.getWidth());
    }

    public void stopIvTranslationLoadingImageView() {
        try {
            // If the drawable is not a GifDrawable, the cast throws and is caught. The spinner
            // view is still hidden below. A null drawable casts without error and is skipped by
            // the null check.
            GifDrawable gifDrawable = (GifDrawable) iv_translation_loading.getDrawable();
            if (gifDrawable != null && gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        iv_translation_loading.setVisibility(View.GONE);

    }
}
