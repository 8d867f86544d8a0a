package com.ixriza.sdk.social.web.model;

/**
 * Content of the page's [ixriza-sdk-field] meta, e.g. {"withHeader":"false"}.
 */
public class OmtHtmlHeaderMetaModel {

    private boolean withHeader;

    public boolean isWithHeader() {
        return withHeader;
    }
}
