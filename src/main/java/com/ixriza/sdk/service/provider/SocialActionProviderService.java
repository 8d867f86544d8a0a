/*
 * ARouter provider contract for social features: a community user id, a share URL, FAQ and
 * feedback entry points, and updating the game player's details.
 */
package com.ixriza.sdk.service.provider;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface SocialActionProviderService extends IProvider {

    long getSocialUserId();

    String getSettingsShareUrl();

    void openFaqQuestion(String type);

    void openFeedback(Activity activity, String type);

    void updateGamePlayer(String name, String id, String serverName, String serverId, String rolePower);
}
