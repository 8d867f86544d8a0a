package com.ixriza.sdk.social.web.model;

/**
 * Params of chooseImage and chooseMultiImages: the MIME type to pick, how many images, and the
 * storage permission texts.
 */
public class ChooseWrapper extends PermissionWrapper {

    private String type;
    private int count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }
}
