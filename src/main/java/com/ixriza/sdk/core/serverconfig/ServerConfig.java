/*
 * Models the remote SDK configuration that Gson fills from JSON, mapping each field to the key
 * named in its SerializedName annotation. Most getters return the parsed value unchanged, but a
 * few apply floors, caps or version defaults, so callers get usable numbers and strings even when
 * the server leaves a key out. Several server lists use the entry "all" to turn a feature on
 * everywhere, and the isXxxOpenAll methods check for it. ServerConfigManager stores, reloads and
 * sends back the updateTime of instances of this class.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ServerConfig {

    /**
     * Lower bound that getMsgCountPollInterval enforces: 5 * 60 = 300.
     */
    private static final int DEFAULT_MSG_COUNT_POLL_INTERVAL = 5 * 60; //轮询时间间隔
    /**
     * Lower bound that getNetTraceRate enforces, also 300.
     */
    private static final int DEFAULT_NET_TRACE_RATE = 5 * 60;  //网络追踪轮询频率
    /**
     * Value getNetPingCount returns when netPingCount is zero or negative, as happens when the key
     * is absent.
     */
    private static final int DEFAULT_NET_PING_COUNT = 10;     //ping的次数，默认10
    /**
     * Upper cap that getNetPingCount applies.
     */
    private static final int MAX_NET_PING_COUNT = 30;      //ping的次数，最大30

    /**
     * Defaults to 0, meaning no config has been received yet. requestServerConfig sends this value
     * and rejects any response whose own value is not above 0.
     */
    @SerializedName("updateTime")
    private long updateTime = 0;  //服务器配置更新时间

    /**
     * The regular expressions are kept as plain text; this class neither compiles nor checks them.
     */
    @SerializedName("boardUrlReg")
    private String boardUrlReg; //社区版块URL地址的正则表达式

    @SerializedName("postUrlReg")
    private String postUrlReg;  //社区帖子URL地址的正则表达式

    @SerializedName("communityH5Url")
    private String communityH5Url; //论坛的URL地址

    @SerializedName("communityH5Version")
    private String communityH5Version; //论坛的URL地址的版本号

    @SerializedName("shareUrl")
    private String shareUrl; //分享地址

    /**
     * Stored as parsed; read it through getMsgCountPollInterval, which applies the floor.
     */
    @SerializedName("msgCountPollInterval")
    private int msgCountPollInterval; //轮询时间间隔

    @SerializedName("lotteryUrl")
    private String lotteryUrl;

    @SerializedName("gameSupportDomain")
    private String gameSupportDomain; //专题工单地址

    @SerializedName("eventH5Version")
    private String eventH5Version; //活动URL地址的版本号

    /**
     * Stays true when the key is absent, because Gson keeps the field initializers for keys it
     * does not find.
     */
    @SerializedName("isPreloadH5")
    private boolean isPreloadH5 = true; //是否预加载h5页面

    @SerializedName("supportH5Url")
    private String supportH5Url; //客服动态h5

    @SerializedName("restartSupport")
    private boolean restartSupport; //是否可重启客服tabs
    
    /**
     * A list containing "all" turns the feature on for every server; otherwise only the listed
     * entries apply.
     */
    @SerializedName("rtvoiceServerIds")//语音房间开服列表
    private List<String> rtvoiceServerIds;

    /**
     * Returns false when the list is null or lacks the exact, case-sensitive entry "all"; for
     * example, ["all","s1"] gives true and ["ALL"] gives false.
     */
    public boolean isRTVoiceOpenAll() {
        return rtvoiceServerIds != null && rtvoiceServerIds.contains("all");
    }

    /**
     * Returns the list object itself, so callers share it with this config.
     */
    public List<String> getRtvoiceServerIds() {
        return rtvoiceServerIds;
    }
    @SerializedName("isH5LoadCache")
    private boolean isH5LoadCache = false;  //加载h5的cache模式，默认false

    @SerializedName("supportH5Version")
    private String supportH5Version; //客服动态h5地址的版本号

    @SerializedName("isSupportFormReport")//是否调用form上报
    private boolean isSupportFormReport;

    @SerializedName("avatarPrefix")
    private String avatarPrefix;//玩家头像展示

    @SerializedName("aidServerList")
    private List<String> aidServerList;

    /**
     * Same "all" rule as isRTVoiceOpenAll, applied to aidServerList.
     */
    public boolean isAidOpenAll() {
        return aidServerList != null && aidServerList.contains("all");
    }

    public List<String> getAidServerList() {
        return aidServerList;
    }

    @SerializedName("categoryServerList")
    private List<String> categoryServerList; //是否可以展示"文章分类"

    /**
     * Same "all" rule, applied to categoryServerList.
     */
    public boolean isCategoryOpenAll() {
        return categoryServerList != null && categoryServerList.contains("all");
    }

    public List<String> getCategoryServerList() {
        return categoryServerList;
    }

    @SerializedName("entryList")
    private List<String> entryList; //入口列表

    @SerializedName("maxNewIssueCount")
    private int maxNewIssueCount; //新游菜单中新版本推送的最大次数

    @SerializedName("payUrl")
    private String payUrl; //pay支付中心地址URL

    public String getGameSupportDomain() {
        return gameSupportDomain;
    }

    public String getSupportH5Url() {
        return supportH5Url;
    }

    public boolean isRestartSupport() {
        return restartSupport;
    }

    public boolean isH5TraceEnable() {
        return isH5TraceEnable;
    }

    /**
     * Setters change only this in-memory object; this class never writes them back to the cache.
     */
    public void setH5TraceEnable(boolean h5TraceEnable) {
        isH5TraceEnable = h5TraceEnable;
    }

    public int getApiLogRate() {
        return apiLogRate;
    }

    public void setApiLogRate(int apiLogRate) {
        this.apiLogRate = apiLogRate;
    }

    /**
     * The map is returned and replaced by reference, without copying.
     */
    public Map<String, List<String>> getApiLogList() {
        return apiLogList;
    }

    public void setApiLogList(Map<String, List<String>> apiLogList) {
        this.apiLogList = apiLogList;
    }

    public Map<String, List<String>> getExcludeApiList() {
        return excludeApiList;
    }

    public void setExcludeApiList(Map<String, List<String>> excludeApiList) {
        this.excludeApiList = excludeApiList;
    }

    /**
     * These fields are declared after their accessors, which Java allows; Gson matches them by
     * annotation no matter the order.
     */
    @SerializedName("apiLogRate")
    private int apiLogRate;  //设置api上报频率

    @SerializedName("apiLogList")
    private Map<String, List<String>> apiLogList;  //设置api上报黑名单

    @SerializedName("isH5TraceEnable")
    private boolean isH5TraceEnable; //H5是否开启trace，默认false

    @SerializedName("excludeApiList")
    private Map<String, List<String>> excludeApiList;

    @SerializedName("formUrl")
    private String formUrl; //form上报地址URL

    /**
     * True unless the server explicitly sends false.
     */
    @SerializedName("isOpenSocialH5")
    private boolean isOpenSocialH5 = true; //社交信息是否需要请求h5页面

    @SerializedName("safePass")
    private boolean safePass;

    /**
     * Both safePass lists are returned as parsed and are null when their keys are absent.
     */
    @SerializedName("safePassServerList")
    private List<String> safePassServerList;

    @SerializedName("safePassVipList")
    private List<String> safePassVipList;

    /**
     * Parsed into a nested LoggerConfig and null when the key is absent; ServerConfigManager
     * applies it only when it is non-null.
     */
    @SerializedName("sdkLogger")
    private LoggerConfig sdkLogger; //sdk log 上报配置

    @SerializedName("privacyPolicyUrl")
    private String privacyPolicyUrl; //隐私政策url

    @SerializedName("termsForUsageUrl")
    private String termsForUsageUrl; //使用条款url

    @SerializedName("netIpList")
    private List<String> netIpList;

    /**
     * Off by default; the rate and ping-count getters below clamp the related numbers.
     */
    @SerializedName("netTraceEnable")
    private boolean netTraceEnable = false; //网络追踪开关，true打开；false关闭

    /**
     * Raw value; getNetTraceRate applies the 300 floor.
     */
    @SerializedName("netTraceRate")
    private int netTraceRate; //网络追踪，多久间隔一次。

    /**
     * Raw value; getNetPingCount turns it into 10 when not positive and caps it at 30.
     */
    @SerializedName("netPingCount")
    private int netPingCount; //网络追踪，ping的次数，默认为10次。

    @SerializedName("threadEnable")
    private boolean threadEnable; //是否输出主线程信息

    /**
     * Returned as parsed, with no floor, so 0 is possible when the key is absent.
     */
    @SerializedName("threadRate")
    private int threadRate; //轮询间隔秒

    @SerializedName("threadThreshold")
    private int threadThreshold; //阈值时间

    @SerializedName("notificationClearAll")
    private boolean notificationClearAll = true; //是否清除当前所有 sdk 的系统通知，默认为true

    @SerializedName("pushDataReport")
    private boolean pushDataReport = false; //数据上报开关

    /**
     * List of WebResourcePreloadConfig entries parsed by Gson, or null when the key is absent.
     */
    @SerializedName("preloadList")
    private List<WebResourcePreloadConfig> preloadList;

    public boolean isSafePass() {
        return safePass;
    }

    public List<String> getSafePassServerList() {
        return safePassServerList;
    }

    public List<String> getSafePassVipList() {
        return safePassVipList;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getTermsForUsageUrl() {
        return termsForUsageUrl;
    }

    public boolean isNetTraceEnable() {
        return netTraceEnable;
    }

    public void setNetTraceEnable(boolean netTraceEnable) {
        this.netTraceEnable = netTraceEnable;
    }

    public List<String> getNetIpList() {
        return netIpList;
    }

    public void setNetIpList(List<String> netIpList) {
        this.netIpList = netIpList;
    }

    public int getNetTraceRate() {
        // Floors the rate at 300: a parsed 0 or 120 gives 300, while 600 stays 600.
        return netTraceRate < DEFAULT_NET_TRACE_RATE ? DEFAULT_NET_TRACE_RATE : netTraceRate;
    }

    public void setNetTraceRate(int netTraceRate) {
        this.netTraceRate = netTraceRate;
    }

    public int getNetPingCount() {
        // Maps zero or negative values to 10 and caps the rest at 30; for example, 0 gives 10, 15
        // gives 15 and 50 gives 30.
        if (netPingCount <= 0) {
            return DEFAULT_NET_PING_COUNT;
        }
        return netPingCount > MAX_NET_PING_COUNT ? MAX_NET_PING_COUNT : netPingCount;
    }

    public void setNetPingCount(int netPingCount) {
        this.netPingCount = netPingCount;
    }

    public int getThreadRate() {
        return threadRate;
    }

    public void setThreadRate(int threadRate) {
        this.threadRate = threadRate;
    }

    public int getThreadThreshold() {
        return threadThreshold;
    }

    public void setThreadThreshold(int threadThreshold) {
        this.threadThreshold = threadThreshold;
    }

    public boolean isThreadEnable() {
        return threadEnable;
    }

    public void setThreadEnable(boolean threadEnable) {
        this.threadEnable = threadEnable;
    }

    public boolean isOpenSocialH5() {
        return isOpenSocialH5;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public LoggerConfig getSdkLogger() {
        return sdkLogger;
    }

    public void setSdkLogger(LoggerConfig sdkLogger) {
        this.sdkLogger = sdkLogger;
    }


    public boolean isIMOn() {
        // True only for the exact lowercase string "on"; null, "ON" and "off" all give false.
        // Calling equals on the literal means no null check is needed.
        return "on".equals(imSwitch);
    }

    @SerializedName("imPlatform")
    private String imPlatform;

    public String getImPlatform() {
        return imPlatform;
    }

    public void setImPlatform(String imPlatform) {
        this.imPlatform = imPlatform;
    }

    @SerializedName("imServerId")
    private List<String> imServerId;

    public List<String> getImServerId() {
        return imServerId;
    }

    public void setImServerId(List<String> imServerId) {
        this.imServerId = imServerId;
    }

    @SerializedName("imSwitch")
    private String imSwitch; //总开关，为 on 时开启

    public String getImSwitch() {
        return imSwitch;
    }

    public void setImSwitch(String imSwitch) {
        this.imSwitch = imSwitch;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getBoardUrlReg() {
        return boardUrlReg;
    }

    public String getPostUrlReg() {
        return postUrlReg;
    }

    public String getCommunityH5Url() {
        return communityH5Url;
    }

    public String getCommunityH5Version() {
        // Falls back to "1.0.0" when the version is null or empty, so callers always get a
        // non-empty string.
        return TextUtils.isEmpty(communityH5Version) ? "1.0.0" : communityH5Version;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getMsgCountPollInterval() {
        // Same floor as getNetTraceRate: any value under 300, including the 0 left when the key is
        // absent, returns 300.
        return msgCountPollInterval < DEFAULT_MSG_COUNT_POLL_INTERVAL ? DEFAULT_MSG_COUNT_POLL_INTERVAL : msgCountPollInterval;
    }

    public String getLotteryUrl() {
        return lotteryUrl;
    }

    public boolean isH5LoadCache() {
        return isH5LoadCache;
    }

    public String getSupportH5Version() {
        // Same "1.0.0" fallback as getCommunityH5Version.
        return TextUtils.isEmpty(supportH5Version) ? "1.0.0" : supportH5Version;
    }

    public boolean isPreloadH5() {
        return isPreloadH5;
    }

    /**
     * This getter has no fallback, so unlike the other H5 version getters it can return null.
     */
    public String getEventH5Version() {
        return eventH5Version;
    }

    public boolean isSupportFormReport() {
        return isSupportFormReport;
    }

    public String getAvatarPrefix() {
        return avatarPrefix;
    }

    public int getMaxNewIssueCount() {
        return maxNewIssueCount;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public boolean isPushDataReport() {
        return pushDataReport;
    }

    public boolean isNotificationClearAll() {
        return notificationClearAll;
    }

    public List<WebResourcePreloadConfig> getPreloadList() {
        return preloadList;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so the rate, ping count and poll interval appear unclamped and
        // the H5 versions appear without the "1.0.0" default. The IM, API log and H5 trace fields
        // are not included.
        return "ServerConfig{" +
                "updateTime=" + updateTime +
                ", boardUrlReg='" + boardUrlReg + '\'' +
                ", postUrlReg='" + postUrlReg + '\'' +
                ", communityH5Url='" + communityH5Url + '\'' +
                ", communityH5Version='" + communityH5Version + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", msgCountPollInterval=" + msgCountPollInterval +
                ", lotteryUrl='" + lotteryUrl + '\'' +
                ", gameSupportDomain='" + gameSupportDomain + '\'' +
                ", eventH5Version='" + eventH5Version + '\'' +
                ", isPreloadH5=" + isPreloadH5 +
                ", supportH5Url='" + supportH5Url + '\'' +
                ", restartSupport=" + restartSupport +
                ", rtvoiceServerIds=" + rtvoiceServerIds +
                ", isH5LoadCache=" + isH5LoadCache +
                ", supportH5Version='" + supportH5Version + '\'' +
                ", isSupportFormReport=" + isSupportFormReport +
                ", avatarPrefix='" + avatarPrefix + '\'' +
                ", aidServerList=" + aidServerList +
                ", categoryServerList=" + categoryServerList +
                ", entryList=" + entryList +
                ", maxNewIssueCount=" + maxNewIssueCount +
                ", payUrl='" + payUrl + '\'' +
                ", formUrl='" + formUrl + '\'' +
                ", isOpenSocialH5=" + isOpenSocialH5 +
                ", safePass=" + safePass +
                ", safePassServerList=" + safePassServerList +
                ", safePassVipList=" + safePassVipList +
                ", sdkLogger=" + sdkLogger +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", termsForUsageUrl='" + termsForUsageUrl + '\'' +
                ", netIpList=" + netIpList +
                ", netTraceEnable=" + netTraceEnable +
                ", netTraceRate=" + netTraceRate +
                ", netPingCount=" + netPingCount +
                ", threadEnable=" + threadEnable +
                ", threadRate=" + threadRate +
                ", threadThreshold=" + threadThreshold +
                ", notificationClearAll=" + notificationClearAll +
                ", pushDataReport=" + pushDataReport +
                ", preloadList=" + preloadList +
                '}';
    }
}
