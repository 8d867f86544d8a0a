/*
 * Builds and opens the web pages for game support: event notices, questionnaires and the lottery.
 * Each URL starts from a domain or lottery URL taken from the server config, and the game app id,
 * language and account data from the core SDK are added to it. The finished URL then goes to
 * SocialLinkRouter, which opens it in the matching web view. The event-notice URL depends on
 * getGameSupportDomain, so the domain rule there also shapes the notice link. The single instance
 * holds no state, so its methods can be called in any order.
 */
package com.ixriza.sdk.social.gamesupport;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.social.util.SocialLinkRouter;
import com.ixriza.sdk.social.util.UrlBuilder;
import com.ixriza.sdk.social.gamesupport.lottery.LotteryParameter;

import java.net.URLEncoder;

public class GameSupportManager {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile GameSupportManager mInstance;

    private GameSupportManager() {

    }

    public static GameSupportManager getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two racing threads from both creating one.
        if (mInstance == null) {
            synchronized (GameSupportManager.class) {
                if (mInstance == null) {
                    mInstance = new GameSupportManager();
                }
            }
        }

        return mInstance;
    }

    public void showH5Page(String url) {
        // An empty or null URL is dropped quietly rather than routed.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        SocialLinkRouter.openUrl(url);
    }

    public String getGameSupportDomain() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        String gameSupportDomain = serverConfig != null ? serverConfig.getGameSupportDomain() : null;
        // A domain from the server config wins; only when it is null or empty (or there is no
        // config) is the built-in "gameSupport" base URL used, and that fallback is returned as
        // is.
        if (TextUtils.isEmpty(gameSupportDomain)) {
            gameSupportDomain = SdkHttpUrlManager.getBaseUrl("gameSupport");
        } else {
            // A configured domain always ends in "/" so callers can append relative paths such as
            // "notice/"; a value ending in "abc" becomes "abc/".
            if (!gameSupportDomain.endsWith("/")) {
                gameSupportDomain += "/";
            }
        }
        return gameSupportDomain;
    }


    public String getEventNoticeH5Url() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        StringBuilder eventNoticeUrl = new StringBuilder();
        eventNoticeUrl.append(getGameSupportDomain());
        // The result is the support domain, then "notice/?gameid=" and the app id; with app id
        // 1001 and event H5 version 3 it ends in "notice/?gameid=1001&version=3".
        eventNoticeUrl.append("notice/?gameid=").append(IxriZaCore.getGameAppId());
        // The version parameter is added only when a config exists and its event H5 version is not
        // empty, so without it the URL carries just gameid.
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getEventH5Version())) {
            eventNoticeUrl.append("&").append("version").append("=").append(serverConfig.getEventH5Version());
        }
        return eventNoticeUrl.toString();
    }

    public void showEventNoticeH5Page(Activity activity) {
        if (activity == null) {
            return;
        }
        String url = getEventNoticeH5Url();
        SocialLinkRouter.openSocialWebView(activity, url);
    }

    public void showQuestionnaireView(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        // A missing URL becomes "" so signing still runs and the web view still opens, just
        // without a base address.
        if (StringUtil.isEmpty(url)) {
            url = "";
        }
        // The URL gets signed parameters under the "GameMail" tag before it is opened.
        url = UrlBuilder.appendSignedParams(url, "GameMail");
        SocialLinkRouter.openSocialWebView(activity, url);
    }

    /**
     * Static, unlike the other openers, and it does nothing without an activity. The lottery query
     * is built from the caller's ids plus core SDK state.
     */
    public static void showLottery(Activity activity, String openIdType, String openId, String serverId, String codes) {

        if (activity == null) {
            return;
        }
        try {
            LotteryParameter parameter = new LotteryParameter();

            parameter.setAppid(IxriZaCore.getGameAppId());
            // The device id is fetched synchronously, so this call blocks until the identifier is
            // available.
            parameter.setDeviceid(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync());
            parameter.setLang(IxriZaCore.getGameLanguageStr());
            // Only openIdType is URL-encoded as UTF-8 here; serverId, openId and codes go into the
            // parameter as given.
            parameter.setName(URLEncoder.encode(openIdType, "UTF-8"));
            parameter.setPlatform(DeviceUtil.getOS());
            parameter.setSid(serverId);
            // The timestamp is in seconds, not milliseconds.
            parameter.setTime(String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
            parameter.setUid(AccountProvider.getUserId());
            parameter.setGuid(openId);
            parameter.setCodes(codes);

            // The query string from toPrames() is joined straight onto the configured lottery URL,
            // so that URL must already end where the parameters begin.
            String url = ServerConfigManager.getInstance().getServerConfig().getLotteryUrl() + parameter.toPrames();
            SocialLinkRouter.openLotteryWebView(activity, url);
        } catch (Exception e) {
        }
    }

}
