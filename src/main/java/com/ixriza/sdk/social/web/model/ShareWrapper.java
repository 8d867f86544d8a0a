package com.ixriza.sdk.social.web.model;

import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * Params of share: the platform type (1 Facebook .. 7 Instagram) and the link to share with its
 * title, text and picture.
 */
public class ShareWrapper {

    private int type;
    private String url;
    private String title;
    private String content;
    private String imageUrl;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A link share (share type 1).
     */
    public ShareInfo toShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareType(1);
        shareInfo.setUrl(url);
        shareInfo.setTitle(title);
        shareInfo.setContent(content);
        shareInfo.setImageUrl(imageUrl);
        return shareInfo;
    }
}
