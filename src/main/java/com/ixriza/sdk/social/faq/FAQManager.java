/*
 * Builds and opens the FAQ and support web pages the same way as the community pages. It uses the
 * "faqH5" base and the server config's support URL and version instead. It also keeps one flag,
 * whether to show the support entry point. requestIsShowAidConfig sets that flag from a server
 * call, and IsShowAid reads it. reportIssueVisit sends an audit action carrying the user id,
 * device info and question id. Each page helper fills a small map of page-specific keys and passes
 * it to the private map overload. That overload builds the URL through getFAQH5Url and UrlBuilder
 * and opens it with SocialLinkRouter.
 */
package com.ixriza.sdk.social.faq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.util.DeviceInfoBuilder;
import com.ixriza.sdk.social.util.SocialLinkRouter;
import com.ixriza.sdk.social.util.UrlBuilder;
import com.ixriza.sdk.social.http.ApiServiceProvider;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQManager {

    private volatile static FAQManager instance;

    /**
     * Starts false and changes only when a show-aid response parses successfully.
     */
    private boolean mIsShowAid = false;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static FAQManager getInstance() {

        if (instance == null) {
            instance = new FAQManager();
        }
        return instance;
    }

    /**
     * 返回配置
     */
    public boolean IsShowAid() {
        // Reports the last fetched value, so it is false before any request or after requests that
        // never parsed.
        return mIsShowAid;
    }

    /**
     * 是否展示客服入口
     */
    public void requestIsShowAidConfig() {
        // The request body is built from an empty map; only the common fields added by the body
        // factory, if any, are sent.
        IAsyncObservableGenerator<SdkHttpResult> observableGenerator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                HashMap<String, Object> params = new HashMap<>();
                return ApiServiceProvider.getFAQApiService().isShowAid(SdkRequestBodyFactory.createRequestBody(params));
            }
        };
        SdkHttpResultObserver observer = new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String response) throws Exception {
                try {
                    Gson gson = new Gson();
                    // A parse failure throws here. A null result makes isShowAid() throw. Either
                    // exception is swallowed, so the flag keeps its previous value.
                    IsShowFaqAidWrapper informationList = gson.fromJson(response, new TypeToken<IsShowFaqAidWrapper>() {
                    }.getType());
                    mIsShowAid = informationList.isShowAid();
                } catch (Exception e) {
                }
            }
        };

        IxriZaHttp.execute(observableGenerator, observer);
    }

    /**
     * 上报问题流水
     */
    public void reportIssueVisit(final int questionId) {

        IAsyncObservableGenerator<SdkHttpResult> observableGenerator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The body is assembled at request time, so it reflects the user id and device
                // state when the call is made.
                Context context = IxriZaCore.getApplicationContext();
                Map<String, Object> params = new HashMap<>();
                String userId = AccountProvider.getUserId();
                // A null or empty user id is sent as "" so the key is always present.
                params.put("userId", TextUtils.isEmpty(userId) ? "" : userId);
                params.put("device", new DeviceInfoBuilder().buildDeviceInfo(context).toString());
                params.put("action", "ACTION_ISSUE_VISIT");
                // Action and source are fixed literals, so every report from this method is tagged
                // the same way.
                params.put("source", "Push");
                // The question id travels as a JSON string such as {"postId":7}. The catch
                // satisfies the checked exception; with a literal key the put does not fail.
                JSONObject customParam = new JSONObject();
                try {
                    customParam.put("postId", questionId);
                } catch (JSONException e) {
                    IxriZaLogger.logError(e);
                }

                params.put("customParam", customParam.toString());
                return ApiServiceProvider.getFAQApiService().actionAudit(SdkRequestBodyFactory.createRequestBody(params));
            }
        };

        // The response is not used; the simple observer only completes the call.
        SimpleSdkHttpResultObserver observer = new SimpleSdkHttpResultObserver();
        IxriZaHttp.execute(observableGenerator, observer);
    }

    /**
     * Same rule as the community base: a non-empty server support URL wins, and a trailing "/" is
     * added when missing.
     */
    public String getFAQH5BaseUrl() {
        String baseUrl = SdkHttpUrlManager.getBaseUrl("faqH5");

        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getSupportH5Url())) {
            baseUrl = serverConfig.getSupportH5Url();
        }

        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    public String getFAQH5Url(String page, String params) {
        Map<String, Object> map = GsonUtil.parseToMap(params);
        return getFAQH5Url(page, map);
    }

    public String getFAQH5Url(String page, Map<String, Object> map) {
        // Falls back to "1.0.0" when the config or its support version is missing or empty.
        String h5Version = "1.0.0";
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getSupportH5Version())) {
            h5Version = serverConfig.getSupportH5Version();
        }
        return UrlBuilder.buildH5Url(getFAQH5BaseUrl(), h5Version, page, map);
    }

    /**
     * The default "faqs" page, with an empty param string.
     */
    public String getFAQH5PreloadUrl() {
        return getFAQH5Url("faqs", "");
    }

    public void showFAQH5Page(Activity activity) {
        if (activity == null) {
            return;
        }
        showFAQH5Page(activity, "faqs", "");
    }

    public void showFAQH5Page(Activity activity, String page) {
        if (activity == null) {
            return;
        }
        showFAQH5Page(activity, page, "");
    }

    public void showFAQH5Page(Activity activity, String page, String params) {
        if (activity == null) {
            return;
        }

        SocialLinkRouter.openSocialWebView(activity, getFAQH5Url(page, params));
    }

    /**
     * Private so that map-based pages are reachable only through the named helpers below.
     */
    private void showFAQH5Page(Activity activity, String page, Map<String, Object> map) {
        if (activity == null) {
            return;
        }
        SocialLinkRouter.openSocialWebView(activity, getFAQH5Url(page, map));
    }

    /**
     * Keys become param_sectionCode and param_source; section code "S1" yields
     * param_sectionCode=S1.
     */
    public void showFAQSectionWithCode(Activity activity, String sectionCode, String source) {
        if (activity == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("sectionCode", sectionCode);
        map.put("source", source);

        showFAQH5Page(activity, "faqSection", map);
    }

    public void showSingleFAQWithCode(Activity activity, String questionCode, String source) {
        if (activity == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("questionCode", questionCode);
        map.put("source", source);

        showFAQH5Page(activity, "faqQuestion", map);
    }

    public void feedback(Activity activity, String entry) {
        if (activity == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("entry", entry);

        showFAQH5Page(activity, "feedback", map);
    }

    /**
     * Differs from the two-argument overload only by adding isDirectToFeedback, sent as "true" or
     * "false".
     */
    public void feedback(Activity activity, String entry, boolean directToFeedback) {
        if (activity == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("entry", entry);
        map.put("isDirectToFeedback", directToFeedback);

        showFAQH5Page(activity, "feedback", map);
    }

    public void showFeedbackFlow(Activity activity, String entry) {
        if (activity == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("entry", entry);

        showFAQH5Page(activity, "feedbackFlow", map);
    }

    public void showMyIssues(Activity activity, String entry) {
        if (activity == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // A null or empty entry is replaced with "MyIssues", so the page always receives an entry
        // value.
        map.put("entry", TextUtils.isEmpty(entry) ? "MyIssues" : entry);

        showFAQH5Page(activity, "myIssues", map);
    }

    /**
     * The session id is sent under the supportId key.
     */
    public void showCsSession(Activity activity, int sessionId) {
        if (activity == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("supportId", sessionId);

        showFAQH5Page(activity, "csSession", map);
    }

    /**
     * The question id is also sent as supportId, alongside the entry.
     */
    public void showPendingSession(Activity activity, int questionId, String entry) {
        if (activity == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("entry", entry);
        map.put("supportId", questionId);

        showFAQH5Page(activity, "pendingSession", map);
    }

}
