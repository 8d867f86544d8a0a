/*
 * Implements the social provider by handing each call to a singleton. Community calls go to
 * CommunityManager, FAQ and feedback go to FAQManager, and the share URL comes from
 * ServerConfigManager's server config.
 */
package com.ixriza.sdk.social;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;

/**
 * This literal equals RouterPathConstants.Social.ACTION, and the two must stay in step for lookups
 * by that constant to work.
 */
@Route(path = "/omt_sdk_social/action")
public class SocialActionProviderServiceImpl implements SocialActionProviderService {

    /**
     * Needs no setup, since every method reaches its manager through getInstance.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public long getSocialUserId() {
        return CommunityManager.getInstance().getCommunityUserId();
    }

    @Override
    public String getSettingsShareUrl() {
        String shareUrl = ServerConfigManager.getInstance().getServerConfig().getShareUrl();
        // A null URL becomes an empty string, so callers get "" instead of null.
        return shareUrl == null ? "" : shareUrl;
    }

    @Override
    public void openFaqQuestion(String type) {
        // Uses the core's game activity rather than one from the caller, and passes "game" as the
        // third argument.
        FAQManager.getInstance().showSingleFAQWithCode(IxriZaCore.getGameActivity(), type, "game");
    }

    @Override
    public void openFeedback(Activity currentContext, String type) {
        FAQManager.getInstance().showFeedbackFlow(currentContext, type);
    }

    @Override
    public void updateGamePlayer(String name, String id, String serverName, String serverId, String level) {
        CommunityManager.getInstance().updateGamePlayer(name, id, serverName, serverId, level);
    }
}
