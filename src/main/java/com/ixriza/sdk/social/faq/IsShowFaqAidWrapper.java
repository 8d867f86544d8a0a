package com.ixriza.sdk.social.faq;

/**
 * Reply of the isShowAid request.
 */
public class IsShowFaqAidWrapper {

    private boolean showAid;

    public boolean isShowAid() {
        return showAid;
    }
}
