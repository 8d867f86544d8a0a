/*
 * Renders text chat messages in a conversation list. findView wires up the bubble, text, divider
 * and loading views. onBind themes the bubble from the message's extra data, then shows either the
 * sent text or, for received messages, the original text and any translation. Translation state
 * lives on the UiMessage as translationContent plus a translationStatus number: 0 after a failed
 * request, 3 once a translation is shown, 2 once it is hidden. setTrans reads that state when a
 * received message binds, and the click handlers and context menu items change it, pushing results
 * back through conversationViewModel.postMessageUpdate. The user's auto-translation setting
 * decides whether a translation replaces the original text in place or appears beneath it.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.lqr.emoji.MoonUtils;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.cache.LruCacheUtil;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.TranslatApi;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.NetWorkUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.util.ArrayList;
import java.util.List;

@EnableContextMenu
@MessageContentType({TextMessageContent.class})
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder {

    TextView contentTextView;
    TextView tv_translation;
    ImageView iv_translation_loading;
    RelativeLayout rv_item_text_backgroud;
    // Orientation and landscape width are read once in the constructor, and findView uses them to
    // cap the width of both text views.
    private boolean isLandscape;
    private int maxWidth;
    private View v_line;
    private View v_line2;

    public TextMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        isLandscape = ScreenUtil.isLandscape(fragment.getContext());
        maxWidth = ScreenUtil.getLandscapeConversationWidth(fragment.getContext());
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        rv_item_text_backgroud = view.findViewById(R.id.rv_item_text_backgroud);
        contentTextView = view.findViewById(R.id.contentTextView);
        v_line = view.findViewById(R.id.v_line);
        // v_line2 is looked up by its name in the host activity's package at runtime, not through
        // a generated id constant.
        int resid = context.getResources().getIdentifier("v_line2", "id", context.getActivity().getPackageName());
        v_line2 = view.findViewById(resid);
        tv_translation = view.findViewById(R.id.tv_translation);
        if (isLandscape) {
            contentTextView.setMaxWidth(maxWidth);
            tv_translation.setMaxWidth(maxWidth);
        }
        iv_translation_loading = view.findViewById(R.id.iv_translation_loading);
        contentTextView.setOnClickListener((view1) -> {
            onClickTest(view1);
        });
        // iv_translation is an inherited view; tapping it runs the same toggle as the Translate
        // menu item.
        iv_translation.setOnClickListener((View v) -> {
            onClickIvTranslation(v);
        });
    }

    @Override
    public void onBind(UiMessage message) {
        // Theming runs first on every bind, so a recycled row always gets its bubble background
        // set again.
        setChat(message);
        if (message.message.direction == MessageDirection.Send) {
            // Sent messages show message.sensContent with emoji parsed by MoonUtils and never go
            // through translation.
            MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, message.message.sensContent, 0);
        } else {
            setTrans(message);
        }
    }

    // Picks the bubble and text colors. The default send or receive bubble is used unless the
    // extra has switchVipChatThemeId 1 and a non-empty chatThemeId. In that case a cached
    // nine-patch for the theme's file path wins, then a drawable id from ResourceManager, and an
    // id of 0 or less falls back to the default bubble. Received and themed bubbles also recolor
    // the translation text and both dividers; the default send bubble recolors only the main text.
    private void setChat(UiMessage uiMessage) {
        Message message = uiMessage.message;
        GameExtra gameExtra = message.messageExtra;
        // Themes apply only when switchVipChatThemeId is exactly 1; a null extra or any other
        // value keeps the default bubble.
        if (gameExtra == null || gameExtra.switchVipChatThemeId != 1) {
            if (message.direction == MessageDirection.Receive) {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
            } else {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
            }
        } else {
            if (gameExtra != null && !TextUtils.isEmpty(gameExtra.chatThemeId)) {
                String chatThemeId = gameExtra.chatThemeId;
                String filePath = ResourceManager.getChat(chatThemeId);

                NinePatchDrawable ninePatchDrawable = LruCacheUtil.getInstance().getNinePatchDrawable(filePath);
                // 如果缓存中有，直接加载
                if (ninePatchDrawable != null) {
                    rv_item_text_backgroud.setBackground(ninePatchDrawable);
                    contentTextView.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                    tv_translation.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                    v_line.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                    v_line2.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                } else {
                    int identifier = ResourceManager.getChatIdentifier(chatThemeId);
                    if (identifier <= 0){
                        if (message.direction == MessageDirection.Receive) {
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                            contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                            tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                            v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                            v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                        } else {
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                            contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
                        }
                    } else {
                        rv_item_text_backgroud.setBackgroundResource(identifier);
                        contentTextView.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                        tv_translation.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                        v_line.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                        v_line2.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                    }
                }
            } else {
                if (message.direction == MessageDirection.Receive) {
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                    contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                    tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                    v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                    v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                } else {
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                    contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
                }
            }
        }
    }

    // Translation icon handler: it toggles through onClickTran using the holder's inherited bound
    // message, then reports the click.
    public void onClickIvTranslation(View view) {
        onClickTran(itemView, message);
        try {
            // Reporting runs after the toggle and its exceptions are caught, so they never change
            // what is shown. The icon passes 0 here, while the menu item passes 1.
            DataReportUtil.reportTranslateclick(0, message.message.messageUid, ChatManager.Instance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickTest(View view) {
    }

    // Decides which text a received message shows and whether the translation line is visible.
    // Trace with auto-translation off, a translation present and status 0: the original stays in
    // contentTextView, and the translation goes into tv_translation with both dividers and its
    // background shown. Status then becomes 3, and the method returns before the final block hides
    // those views. With status 2, the same message shows only the original.
    public void setTrans(UiMessage uiMessage) {
        // A missing message hides every translation view and leaves the text as it was.
        if (uiMessage == null || uiMessage.message == null) {
            iv_translation.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
            v_line2.setVisibility(View.GONE);
            tv_translation.setVisibility(View.GONE);
            tv_bg_translation.setVisibility(View.GONE);
            return;
        }

        if (uiMessage.message.direction == MessageDirection.Receive) {
            iv_translation.setVisibility(View.VISIBLE);
            int translationStatus = uiMessage.translationStatus;
            String translationContent = uiMessage.translationContent;
            // When the UiMessage has no translation yet, TranslationLruCache is consulted, and a
            // hit is written back onto the UiMessage so later reads of
            // uiMessage.translationContent see it.
            if (TextUtils.isEmpty(translationContent)) {
                TranslationResult.TranslationContent cachedContent = TranslationLruCache.getInstance().getTranslationContent(uiMessage);
                if (cachedContent != null) {
                    translationContent = cachedContent.content;
                    uiMessage.translationContent = translationContent;
                }
            }
            // Any loading animation started by onClickTran is stopped and hidden whenever a
            // received message binds.
            stopIvTranslationLoadingImageView();
            if (!TextUtils.isEmpty(translationContent)) {
                // With auto-translation on, the translation replaces the original inside
                // contentTextView rather than appearing below it. Status 2 shows the original with
                // the icon unselected.
                if (UserSettingManager.getInstance().isAutoTransation()) {
                    if (translationStatus == 2) {
                        iv_translation.setSelected(false);
                        iv_translation.setVisibility(View.VISIBLE);
                        tv_translation.setVisibility(View.GONE);
                        v_line.setVisibility(View.GONE);
                        v_line2.setVisibility(View.GONE);
                        tv_bg_translation.setVisibility(View.GONE);

                        MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) uiMessage.message.content).getContent(), 0);
                        v_line.setVisibility(View.GONE);
                        v_line2.setVisibility(View.GONE);
                    } else {
                        // Any other status shows the translation in place, selects the icon and
                        // records status 3.
                        iv_translation.setSelected(true);
                        iv_translation.setVisibility(View.VISIBLE);
                        tv_translation.setVisibility(View.GONE);
                        tv_bg_translation.setVisibility(View.GONE);

                        MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, uiMessage.translationContent, 0);
                        v_line.setVisibility(View.GONE);
                        v_line2.setVisibility(View.GONE);
                        uiMessage.translationStatus = 3;
                    }

                } else if (translationStatus != 2) {
                    // With auto-translation off and the translation not hidden, both texts show,
                    // split by the dividers, and the icon is hidden.
                    iv_translation.setVisibility(View.GONE);

                    MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) uiMessage.message.content).getContent(), 0);
                    v_line.setVisibility(View.VISIBLE);

                    MoonUtils.identifyFaceExpression(context.getContext(), tv_translation, translationContent, 0);
                    tv_translation.setVisibility(View.VISIBLE);
                    tv_bg_translation.setVisibility(View.VISIBLE);
                    v_line2.setVisibility(View.VISIBLE);

                    uiMessage.translationStatus = 3;
                    // This early return keeps the translation views visible; every other path
                    // reaches the hiding block below.
                    return;
                } else {
                    // Status 2 with auto-translation off shows only the original.
                    MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) uiMessage.message.content).getContent(), 0);
                }
            } else {
                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) uiMessage.message.content).getContent(), 0);
            }
        }
        // Reached by every path except the early return, including the in-place translation paths
        // and messages whose direction is not Receive.
        v_line.setVisibility(View.GONE);
        v_line2.setVisibility(View.GONE);
        tv_translation.setVisibility(View.GONE);
        tv_bg_translation.setVisibility(View.GONE);
    }

    @MessageContextMenuItem(
            confirm = false,
            priority = 11,
            tag = "clip",
            title = "复制"
    )
    public void clip(View itemView, UiMessage message) {
        // Copies the original message text, not a translation, as plain text labelled
        // "messageContent". A missing clipboard service returns silently, and any error, such as
        // content that is not a TextMessageContent, is printed and swallowed.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) {
                return;
            }

            ClipData plainText = ClipData.newPlainText("messageContent", ((TextMessageContent) message.message.content).getContent());

            clipboardManager.setPrimaryClip(plainText);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @MessageContextMenuItem(
            confirm = false,
            tag = "Translate",
            title = "翻译",
            priority = 13)
    public void translation(View itemView, UiMessage message) {
        // Same toggle as the translation icon; the report call passes 1 instead of 0.
        onClickTran(itemView, message);
        try {
            DataReportUtil.reportTranslateclick(1, message.message.messageUid, ChatManager.Instance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Toggles translation for one message. Existing translation text is toggled locally or through
    // a posted update. Without it, a request is made; this needs a network connection, and
    // otherwise a toast is shown and nothing changes.
    private void onClickTran(View itemView, UiMessage message) {
        int translationStatus = message != null ? message.translationStatus : 0;
        if (TextUtils.isEmpty(message.translationContent)) {
            if (!NetWorkUtil.isConnected(context.getContext())) {
                Toast.makeText(context.getContext(), UIUtils.getString(R.string.sdk_im_network_not_reachable_tooltip), Toast.LENGTH_SHORT).show();
                return;
            }

            // The loading image and the first divider stay visible until setTrans next runs and
            // stops them.
            setIv_translation_loading();
            long mid = message.message.messageUid;
            List<Long> midList = new ArrayList<>();
            midList.add(mid);
            // Only this one message id is requested, and the callback checks the reply against it.
            TranslatApi.transientd(context.getContext(), ChatManager.Instance().getUserId(), message.message.conversation, midList, new Callback<TranslationResult>() {
                @Override
                public void onSuccess(TranslationResult result) {
                    // Success counts only when the first entry matches mid and has non-empty
                    // content. Then status 3 and the text are stored, the update is posted and the
                    // result is cached; anything else falls through to the reset below.
                    if (result != null && result.messageList != null && !result.messageList.isEmpty()) {
                        TranslationResult.TranslationContent translationContent = result.messageList.get(0);
                        if (result.messageList.get(0).mid == mid && !TextUtils.isEmpty(translationContent.content)) {
                            message.translationStatus = 3;
                            message.translationContent = translationContent.content;
                            conversationViewModel.postMessageUpdate(message);

                            TranslationLruCache.getInstance().addTranslationContent(message, translationContent);
                            return;
                        }
                    }
                    // Resetting to status 0 with empty text means the next toggle starts a fresh
                    // request.
                    message.translationStatus = 0;
                    message.translationContent = "";
                    conversationViewModel.postMessageUpdate(message);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // Both failure callbacks log only when IMLogUtil.DEBUG is set, and they reset
                    // the same way as an unusable reply.
                    if (IMLogUtil.DEBUG) {
                        Log.e("OneMTIM", "code=" + errorCode + "&message=" + errorMsg);
                    }
                    message.translationStatus = 0;
                    message.translationContent = "";
                    conversationViewModel.postMessageUpdate(message);
                }

                @Override
                public void onServerFailure(String errorCode, String errorMsg) {
                    if (IMLogUtil.DEBUG) {
                        Log.e("OneMTIM", "code=" + errorCode + "&message=" + errorMsg);
                    }
                    message.translationStatus = 0;
                    message.translationContent = "";
                    conversationViewModel.postMessageUpdate(message);
                }
            });
        } else {

            // With auto-translation on, the change is drawn here directly. Any status other than 2
            // is treated as showing, so the original is restored and status 2 is recorded.
            if (UserSettingManager.getInstance().isAutoTransation()) {
                if (translationStatus != 2) {

                    iv_translation.setSelected(false);
                    iv_translation.setVisibility(View.VISIBLE);
                    tv_translation.setVisibility(View.GONE);
                    v_line.setVisibility(View.GONE);
                    v_line2.setVisibility(View.GONE);
                    tv_bg_translation.setVisibility(View.GONE);

                    MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), 0);
                    v_line.setVisibility(View.GONE);
                    v_line2.setVisibility(View.GONE);

                    message.translationStatus = 2;
                } else {

                    // Status 2 shows the stored translation in place and records status 3.
                    iv_translation.setSelected(true);
                    iv_translation.setVisibility(View.VISIBLE);
                    tv_translation.setVisibility(View.GONE);
                    tv_bg_translation.setVisibility(View.GONE);

                    MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, message.translationContent, 0);
                    v_line.setVisibility(View.GONE);
                    v_line2.setVisibility(View.GONE);


                    message.translationStatus = 3;
                }
            } else {
                // With auto-translation off, only the status changes here. The posted update
                // leaves drawing to setTrans, which shows the translation beneath the original for
                // status 3.
                message.translationStatus = 3;
                conversationViewModel.postMessageUpdate(message);
            }
        }
    }

    @MessageContextMenuItem(
            confirm = false,
            tag = "hide translation",
            title = "收起翻译",
            priority = 13)
    public void hideTranslation(View itemView, UiMessage message) {
        // Hides an existing translation: under either auto-translation setting, the original text
        // is restored, the icon is unselected and status 2 is recorded, which setTrans also treats
        // as hidden. Nothing happens when there is no translation text.
        int translationStatus = message != null ? message.translationStatus : 0;
        if (!TextUtils.isEmpty(message.translationContent)) {
            if (UserSettingManager.getInstance().isAutoTransation()) {

                iv_translation.setSelected(false);
                iv_translation.setVisibility(View.VISIBLE);
                tv_translation.setVisibility(View.GONE);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
                tv_bg_translation.setVisibility(View.GONE);

                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), 0);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);

                message.translationStatus = 2;

            } else {

                iv_translation.setSelected(false);
                iv_translation.setVisibility(View.VISIBLE);
                tv_translation.setVisibility(View.GONE);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
                tv_bg_translation.setVisibility(View.GONE);

                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), 0);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);

                message.translationStatus = 2;
            }
        }
    }


    // Returns true for the Translate, hide translation and Report tags on messages sent by the
    // current user. Otherwise, Translate returns true when both low bits of the status are set,
    // and hide translation when they are not. Status 3 gives 3 & 0b11 = 3, so Translate returns
    // true; status 2 gives 2, so hide translation returns true. Report returns false for other
    // messages, and unlisted tags defer to the superclass.
    @Override
    public boolean contextMenuItemFilter(UiMessage
                                                 uiMessage, String
                                                 tag) {
        Message message = uiMessage.message;
        int translationStatus = uiMessage != null ? uiMessage.translationStatus : 0;
        if ("Translate".equals(tag)) {
            if (message.direction == MessageDirection.Send && TextUtils.equals(message.sender, ChatManager.Instance().getUserId())) {
                return true;
            } else if ((translationStatus & 0b11) == 0b11) {
                return true;
            }
        }else if ("hide translation".equals(tag)) {
            if (message.direction == MessageDirection.Send && TextUtils.equals(message.sender, ChatManager.Instance().getUserId())) {
                return true;
            } else if ((translationStatus & 0b11) != 0b11) {
                return true;
            }
        } else if ("Report".equals(tag)) {
            if (message.direction == MessageDirection.Send && TextUtils.equals(message.sender, ChatManager.Instance().getUserId())) {
                return true;
            }
        } else {
            return super.contextMenuItemFilter(uiMessage, tag);
        }
        return false;
    }

    // Resolves display titles for the four tags from string resources; any other tag gets the
    // superclass title.
    @Override
    public String contextMenuItemTitle(UiMessage uiMessage, String tag) {

        if ("clip".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opeation_copy_linkbutton);
        } else if ("Translate".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_operation_translate_linkbutton);
        }else if ("hide translation".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_operation_hide_translate_linkbutton);
        } else if ("Report".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opration_report_linkbutton);
        } else {
            return super.contextMenuItemTitle(uiMessage, tag);
        }
    }

    // Only Report gets a confirmation text here.
    @Override
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {

        if ("Report".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opration_report_confirm_tooltip);
        } else {
            return super.contextMenuItemConfirmTitle(message, tag);
        }
    }

    // Glide loads the ig_sending animation into the loading view and caches the decoded resource
    // on disk. The first divider is shown along with it.
    public void setIv_translation_loading() {
        Glide.with(context)
                .load(R.mipmap.ig_sending)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(iv_translation_loading);
        v_line.setVisibility(View.VISIBLE);
        iv_translation_loading.setVisibility(View.VISIBLE);
    }

    // The drawable is stopped only when it is a running GifDrawable. Any other drawable makes the
    // cast throw, which is printed, and the view is hidden in every case.
    public void stopIvTranslationLoadingImageView() {
        try {
            GifDrawable drawable = (GifDrawable) iv_translation_loading.getDrawable();
            if (drawable != null && drawable.isRunning()) {
                drawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_translation_loading.setVisibility(View.GONE);
    }

}
