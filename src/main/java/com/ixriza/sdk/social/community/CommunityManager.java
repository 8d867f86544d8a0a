/*
 * Builds the community web page URLs, opens them in the social web view, and keeps a per-role
 * cache of community user info in shared preferences. The base URL comes from the "communityH5"
 * entry of the URL manager unless the server config supplies a non-empty override. The version
 * defaults to "1.0.0" unless the config supplies one. UrlBuilder then appends the query. Every
 * show method returns early on a null activity and funnels through getCommunityH5Url into
 * SocialLinkRouter. updateGamePlayer stores the server's response under the role's key.
 * getCommunityUserId later reads that entry back for the current game player and parses it.
 */
package com.ixriza.sdk.social.community;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.http.ApiServiceProvider;
import com.ixriza.sdk.social.util.SocialLinkRouter;
import com.ixriza.sdk.social.util.UrlBuilder;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton; all callers share the one cache helper.
 */
public class CommunityManager {

    /**
     * Holder idiom: the instance is created when this nested class is first initialized, which the
     * JVM does once and thread-safely on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final CommunityManager instance = new CommunityManager();
    }


    /**
     * Built when the singleton holder class loads, so IxriZaCore must already have an application
     * context by the first getInstance call.
     */
    private SharedPrefUtil mCommunityUserSPCacheUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), "AppUserCache");


    /**
     * The first call loads the holder, which also constructs the shared-preferences helper.
     */
    public static CommunityManager getInstance() {
        return CommunityManager.SingletonHolder.instance;
    }


    private CommunityManager() {
    }

    /**
     * An empty or missing server value keeps the URL manager's base; a non-empty one replaces it
     * entirely.
     */
    public String getCommunityH5BaseUrl() {
        String baseUrl = SdkHttpUrlManager.getBaseUrl("communityH5");

        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getCommunityH5Url())) {
            baseUrl = serverConfig.getCommunityH5Url();
        }

        // Normalizes the base so that it always ends in "/" before the query is added; a base
        // ending in "app" becomes "app/".
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    /**
     * params is parsed by GsonUtil into a map before the map overload builds the URL.
     */
    public String getCommunityH5Url(String page, String params) {
        Map<String, Object> map = GsonUtil.parseToMap(params);
        return getCommunityH5Url(page, map);
    }

    public String getCommunityH5Url(String page, Map<String, Object> map) {
        // Falls back to "1.0.0" when there is no server config or its version is empty.
        String h5Version = "1.0.0";
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getCommunityH5Version())) {
            h5Version = serverConfig.getCommunityH5Version();
        }
        return UrlBuilder.buildH5Url(getCommunityH5BaseUrl(), h5Version, page, map);
    }

    /**
     * The "social" page with an empty param string, so the URL carries only version, gameid and
     * action=social plus whatever GsonUtil yields for "".
     */
    public String getCommunityH5PreloadUrl() {
        return getCommunityH5Url("social", "");
    }

    /**
     * A null activity is ignored silently; each overload repeats the check because each can be
     * called directly.
     */
    public void showCommunityH5Page(Activity activity) {
        if (activity == null) {
            return;
        }
        showCommunityH5Page(activity, "social", "");
    }

    public void showCommunityH5Page(Activity activity, String page) {
        if (activity == null) {
            return;
        }
        showCommunityH5Page(activity, page, "");
    }

    public void showCommunityH5Page(Activity activity, String page, String params) {
        if (activity == null) {
            return;
        }
        SocialLinkRouter.openSocialWebView(activity, getCommunityH5Url(page, params));
    }
    public void showCommunityH5Page(Activity activity, String page, Map<String, Object> map) {
        if (activity == null) {
            return;
        }
        SocialLinkRouter.openSocialWebView(activity, getCommunityH5Url(page, map));
    }

    /**
     * UrlBuilder prefixes each key, giving param_boardTitle, param_boardId and param_source. The
     * long id is sent through toString. A null title or source is dropped from the URL.
     */
    public void showCommunityH5BoardPost(Activity activity, String boardTitle, long boardId, String source) {
        if (activity == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("boardTitle", boardTitle);
        map.put("boardId", boardId);
        map.put("source", source);

        showCommunityH5Page(activity, "boardPost", map);
    }

    /**
     * The boolean arrives in the page as the text "true" or "false" under param_showKeyBoard.
     */
    public void showCommunityH5PostDetails(Activity activity, long postId, boolean showKeyBoard, String source) {
        if (activity == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("postId", postId);
        map.put("showKeyBoard", showKeyBoard);
        map.put("source", source);

        showCommunityH5Page(activity, "postDetails", map);
    }

    /**
     * One preference entry per role: role "42" maps to key "AppUser_42".
     */
    private String getKey(String roleId) {
        return "AppUser_" + roleId;
    }

    /**
     * An empty role id stores nothing. The JSON is kept raw and unvalidated, and a later save for
     * the same role overwrites it.
     */
    public void saveOrUpdate(String roleId, String communityUserInfoRawJson) {
        if (StringUtil.isEmpty(roleId)) {
            return;
        }
        mCommunityUserSPCacheUtil.putString(getKey(roleId), communityUserInfoRawJson);
    }

    /**
     * No empty check here, unlike saveOrUpdate; the lookup key is built the same way.
     */
    public String getCache(String roleId) {
        return mCommunityUserSPCacheUtil.getString(getKey(roleId));
    }

    /**
     * Returns 0 in four cases: no current game player id, no cached JSON, a parse exception, or a
     * null parse result. Otherwise it returns the app user id from the cached JSON.
     */
    public long getCommunityUserId() {
        String roleId = IxriZaCore.getGamePlayerId();
        if (StringUtil.isEmpty(roleId)) {
            return 0;
        }
        String rawJsonString = getCache(roleId);

        if (StringUtil.isEmpty(rawJsonString)) {
            return 0;
        }

        Gson gson = new Gson();
        CommunityUserInfo userInfo = null;
        try {
            // Malformed JSON throws here. The error is only logged, and the method falls through
            // to 0.
            userInfo = gson.fromJson(rawJsonString, new TypeToken<CommunityUserInfo>() {
            }.getType());
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        if (userInfo != null) {
            return userInfo.getAppUserId();
        }
        return 0;
    }

    /**
     * Parameters are captured by the generator and read only when the request body is built.
     */
    public void updateGamePlayer(final String vip, final String roleId,
                                 final String roleName, final String roleAvatarUrl, final String roleServer) {

        IAsyncObservableGenerator<SdkHttpResult> observableGenerator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("role", vip);
                params.put("gameUserId", roleId);
                params.put("serverId", roleName);
                params.put("avatar", roleAvatarUrl);
                params.put("ext", roleServer);

                return ApiServiceProvider.getSdkCommonApiService().updateGameUser(SdkRequestBodyFactory.createRequestBody(params));
            }
        };

        // The cache is written only in onSuccess, so a failed request leaves any earlier entry for
        // the role unchanged. The stored value is the response data, not the fields sent.
        SdkHttpResultObserver observer = new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String data) {
                saveOrUpdate(roleId, data);
            }
        };

        // Hands the lazy request and its callback to the shared HTTP executor.
        IxriZaHttp.execute(observableGenerator, observer);

    }
}
