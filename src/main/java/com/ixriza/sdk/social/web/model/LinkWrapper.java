package com.ixriza.sdk.social.web.model;

/**
 * Params of openLink, openExternalLink and openGooglePlayLink.
 */
public class LinkWrapper {

    private String link;

    public String getLink() {
        return link;
    }
}
