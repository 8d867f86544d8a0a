package com.ixriza.sdk.social.web.model;

/**
 * Params of saveImage: an http(s) URL or base64 image data.
 */
public class ImageWrapper {

    private String uri;

    public String getUri() {
        return uri;
    }
}
