/*
 * Mutable share request that the game fills through setters and the share code reads through
 * getters. Nothing is validated: unset strings stay null, the bitmap stays null, and shareType
 * stays 0, which is neither the link type nor the picture type.
 */
package com.ixriza.sdk.callback.share.bean;

import android.graphics.Bitmap;

/**
 * What to share: a link (type 1) with title, text and picture, or a picture (type 2) from a file
 * or a bitmap.
 */
public class ShareInfo {

    /**
     * Any value other than 1 or 2, including the default 0, matches neither kind of share.
     */
    private int shareType;
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String imageAbsolutePath;
    /**
     * The setter keeps the caller's Bitmap object itself, so recycling or changing that bitmap
     * before the share runs changes what is shared.
     */
    private Bitmap imageBitmap;
    private String shareBusinessName;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageAbsolutePath(String imageAbsolutePath) {
        this.imageAbsolutePath = imageAbsolutePath;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public void setShareBusinessName(String shareBusinessName) {
        this.shareBusinessName = shareBusinessName;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageAbsolutePath() {
        return imageAbsolutePath;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }
}
