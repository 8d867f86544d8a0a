/*
 * Displays a sticker image in a square view whose side is derived from the sticker's own width,
 * height and scale times the device scale, capped at a dimension resource. The cap and device
 * scale are computed once per holder in the constructor. Binding prefers the local file over the
 * remote URL and loads it through Glide with a placeholder.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.entry.IMLogUtil;

@MessageContentType(StickerMessageContent.class)
public class StickerMessageContentViewHolder extends NormalMessageContentViewHolder {
    private ImageView ivSticker;
    private RelativeLayout rvBubble;

    private int maxSize;
    private float deviceScale;

    public StickerMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        // The cap is read in pixels from the dimension resource and truncated to int.
        maxSize = (int) itemView.getResources().getDimension(R.dimen.im_sticker_size);
        deviceScale = ScreenUtil.getDeviceScale(fragment.getContext());
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        rvBubble = view.findViewById(R.id.rvBubble);
        ivSticker = view.findViewById(R.id.ivSticker);
        // Translation UI is hidden once at view lookup, not per bind.
        hideTranslation();
    }

    @Override
    public void onBind(UiMessage message) {
        setChat(message);
        Message msg = message.message;
        StickerMessageContent content = (StickerMessageContent) msg.content;
        IMLogUtil.xlogD("sticker local: " + content.localPath);
        IMLogUtil.xlogD("sticker remote: " + content.remoteUrl);
        IMLogUtil.xlogD("sticker size: " + content.width + "," + content.height);
        // An empty or null local path falls back to the remote URL.
        String path = TextUtils.isEmpty(content.localPath) ? content.remoteUrl : content.localPath;
        int width = content.width;
        int height = content.height;
        int scale = content.getScale();

        // Side = larger dimension / scale * deviceScale, truncated. For example, 240x180 with
        // scale 2 and device scale 3.0 gives 240 / 2 * 3 = 360, then capped at maxSize. A scale of
        // 0 yields Infinity, which casts to Integer.MAX_VALUE and is then capped.
        int targetSize = (int) (Math.max(width, height) * 1.0f / scale * deviceScale);
        if (targetSize > maxSize) {
            targetSize = maxSize;
        }
        IMLogUtil.xlogD("sticker scale size: " + targetSize);
        IMLogUtil.xlogD("sticker scale: " + scale);
        IMLogUtil.xlogD("device scale: " + deviceScale);
        // Both sides use the same value, so the view is always square and fitCenter letterboxes
        // non-square stickers.
        ivSticker.getLayoutParams().width = targetSize;
        ivSticker.getLayoutParams().height = targetSize;

        // override decodes at the target square size, RESOURCE disk caching stores the decoded
        // result, and dontAnimate avoids a fade when swapping in from the placeholder.
        Glide.with(context).load(path).apply(new RequestOptions()
                .fitCenter()
                .override(targetSize)
                .placeholder(R.drawable.sticker_default)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        )
                .into(ivSticker);
    }

    private void setChat(UiMessage message) {

    }
}
