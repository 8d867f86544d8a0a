package com.ixriza.sdk.social.web.model;

/**
 * One resource of a page that failed to load: the web view error code or HTTP status, and its URL.
 */
public class H5LoadResourceErrorEntity {

    private int errorCode;
    private String url;

    public H5LoadResourceErrorEntity(int errorCode, String url) {
        this.errorCode = errorCode;
        this.url = url;
    }
}
