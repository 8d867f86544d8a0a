/*
 * Builds analytics events about security-code actions and hands them to ReportProvider. Each
 * public log method starts from a fresh map of common fields (time, OS, player, server and
 * language), adds its own source and type or its result, and reports the map under a fixed event
 * key. The class is a lazily created singleton guarded by double-checked locking.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

public class UserEventReportManager {

    private static volatile UserEventReportManager instance;
    public static final String TYPE_SECURITY_CODE_CLICK_OPEN = "open";
    public static final String TYPE_SECURITY_CODE_CLICK_CLOSE = "close";
    public static final String SOURCE_ACCOUNT = "account";
    public static final String SOURCE_BIND_ACCOUNT = "bindAccount";
    public static final String SOURCE_SECURITY_CODE_VERIFY = "securitycodeVerify";
    /**
     * Suggested values for the result field; the log methods accept any int and pass it through
     * unchanged.
     */
    public static final int RESULT_PASSWORD_OUT_OF_RANGE = 1;
    public static final int RESULT_PASSWORD_NOT_MATCH = 2;
    private UserEventReportManager(){}

    public static UserEventReportManager getInstance() {
        if (instance == null) {
            synchronized (UserEventReportManager.class) {
                if (instance == null) {
                    instance = new UserEventReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * A new map is built on every call, so fields added by one event never carry over into
     * another.
     */
    private Map<String,Object> buildCommonParams(){
        Map<String,Object> map = new HashMap<>();
        // Seconds since the Unix epoch, truncated and cast to int; for example, 1700000000123 ms
        // becomes 1700000000.
        map.put("createTime",(int)(System.currentTimeMillis() / 1000));
        map.put("platform", DeviceUtil.getOS());
        map.put("userId", IxriZaCore.getGamePlayerId());
        map.put("serverId",IxriZaCore.getGameServerId());
        map.put("lang",IxriZaCore.getGameLanguageStr());
        return map;
    }

    private void reportEvent(String key, Map<String,Object> map){
        ReportProvider.reportBusinessData(key,map);
    }

    /**
     * source is meant to be one of the SOURCE_ constants and type one of the
     * TYPE_SECURITY_CODE_CLICK_ constants, but any strings are reported as given.
     */
    public void logSecurityCodeClick(String source, String type){
        Map<String,Object> map = buildCommonParams();
        map.put("source", source);
        map.put("type", type);
        reportEvent("securitycodeClick",map);
    }

    public void logSecurityCodeSetByClient(int result){
        Map<String,Object> map = buildCommonParams();
        map.put("result", result);
        reportEvent("securitycodeSetByClient",map);
    }

    public void logSecurityCodeVerifyByClient(int result){
        Map<String,Object> map = buildCommonParams();
        map.put("result",result);
        reportEvent("securitycodeVerifyByClient",map);
    }

    public void logSecurityCodeModifyByClient(int result){
        Map<String,Object> map = buildCommonParams();
        map.put("result",result);
        reportEvent("securitycodeModifyByClient",map);
    }

    public void logSecurityCodeCloseByClient(int result){
        Map<String,Object> map = buildCommonParams();
        map.put("result",result);
        // This key contains ByCode, which the method name does not, so it stays distinct from the
        // mail variant's key below.
        reportEvent("securitycodeCloseByCodeByClient",map);
    }

    public void logSecurityCodeCloseByMailByClient(int result){
        Map<String,Object> map = buildCommonParams();
        map.put("result",result);
        reportEvent("securitycodeCloseByMailByClient",map);
    }
}
