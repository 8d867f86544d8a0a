/*
 * Defines the contract each analytics back end implements so that ReportManager can fan one game
 * event out to all of them, together with the shared event-name strings and retention day counts.
 * For most events ReportManager first calls the platform-specific method, such as reportOnline,
 * and then reportSdkReport with BIG_DATA_COMMON_TABLE_NAME and the matching EVENT_KEY value.
 * getPlatformName lets it route custom events to implementations of one platform.
 * ReportBaseInfoUtils switches on the RETENTION_ constants to pick the gender-specific retention
 * names.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.util.Map;

public interface IReportInstance {

    /**
     * Passed by ReportManager as the tableName argument of every common-table report, and as the
     * "tablename" entry of map-based reports.
     */
    String BIG_DATA_COMMON_TABLE_NAME = "l_sdk_reportevent";

    /**
     * Generic retention names; the male and female variants below are what ReportBaseInfoUtils
     * returns when a role gender is known.
     */
    String EVENT_KEY_RETENTION_2 = "Day2Active";

    String EVENT_KEY_RETENTION_3 = "Day3Active";

    String EVENT_KEY_RETENTION_7 = "Day7Active";

    String EVENT_KEY_FEMALE_RETENTION_2 = "FemaleDay2Active";

    String EVENT_KEY_FEMALE_RETENTION_3 = "FemaleDay3Active";

    String EVENT_KEY_FEMALE_RETENTION_7 = "FemaleDay7Active";

    String EVENT_KEY_MALE_RETENTION_2 = "MaleDay2Active";

    String EVENT_KEY_MALE_RETENTION_3 = "MaleDay3Active";

    String EVENT_KEY_MALE_RETENTION_7 = "MaleDay7Active";

    String EVENT_KEY_ONLINE = "Online";

    String EVENT_KEY_REGISTER = "Register";

    String EVENT_KEY_FEMALE_FIRST = "FemaleFirstOnline";

    String EVENT_KEY_MALE_FIRST = "MaleFirstOnline";

    String EVENT_KEY_LEVEL_UP = "LevelUp";

    String EVENT_KEY_PAY = "Pay";

    String EVENT_KEY_GUIDE = "Tutorial";

    String EVENT_KEY_SDID = "Gainadid";

    String EVENT_KEY_INSTALL = "Install";

    String EVENT_KEY_START_CHECKOUT = "InitiatedCheckout";

    String EVENT_KEY_CANCEL_PAY = "CancelPay";

    String EVENT_KEY_JOIN_GROUP = "JoinGroup";

    String EVENT_KEY_ALLIANCE = "Alliance";

    String EVENT_KEY_POST_SCORE = "PostScore";

    String EVENT_KEY_SELECT_CONTENT = "SelectContent";

    String EVENT_KEY_PRESENT_OFFER = "PresentOffer";

    String EVENT_KEY_GET_GIFT = "GetGift";

    String EVENT_KEY_SPEND_VIRTUAL_CURRENCY = "SpendVirtualCurrency";

    String EVENT_KEY_SHARE = "Share";

    /**
     * Day counts that ReportBaseInfoUtils matches in its switches; any other day count yields no
     * gender-specific event name.
     */
    int RETENTION_7 = 7;

    int RETENTION_3 = 3;

    int RETENTION_2 = 2;

    /**
     * ReportManager compares this result with == against the requested platform, so it decides
     * which custom events reach this implementation.
     */
    IxriZaDataPlatform getPlatformName();

    void reportActivate();

    void reportRegister();

    void reportStartCheckOut();

    void reportCancelPay();

    /**
     * Receives the day count from the retention callback, for example 2, 3 or 7.
     */
    void reportRetentions(int index);

    /**
     * ReportManager calls this only with a non-empty level string.
     */
    void reportLevelUp(String value);

    /**
     * The price is forwarded even when it does not parse as a number; ReportManager only logs that
     * case and, outside release mode, shows a toast.
     */
    void reportPay(String value);

    void reportFinishGuide();

    void reportLogin();

    void reportOnline();

    void reportStartup();

    void reportJoinGroup();

    void reportAlliance();

    void reportPvp();

    void reportEnterGameStore();

    void reportEnterGiftBagStore();

    void reportGetGift();

    void reportConsumerGold();

    void reportShare();

    /**
     * 上报事件到ReportEvent表
     * @param tableName reportEvent表
     * @param eventName 事件名称，例如Day2Active
     */
    void reportSdkReport(String tableName ,String eventName);

    /**
     * 上报创角性别
     * 1为男，2为女
     */
    void reportRoleGender(int gender);

    /**
     * 区分性别的留存
     * @param days 留存天数
     * @param gender 1为男，2为女
     */
    void reportRoleGenderRetention(int days,int gender);

    /**
     * 上报地包相关事件，以下为沙盒字段说明
     * 参数名称	        参数描述	                类型	        是否必须	示例
     * parameter      说明类型，传递打点事件到数据仓库使用，渠道经理可以指定值传递到仓库	string	否	    key:channel; value:渠道的包名
     * event          事件名	                    string       是	    key：Register
     * 以上参数值为key-value的形式
     */
    void reportChannel(Map<String,Object> data);

    /**
     * 上报全部自定义表的信息和ReportEvent
     * 参数名称	        参数描述	                类型	        是否必须	示例
     * tablename	    表名称	                    string	     是	    key:eventlog;value:l_sdk_reportevent
     * eventname	    事件名	                    string	    是	    key：LevelUp
     * citylvl	        角色等级(Lv）	            string	    否	    key:15
     * price	        付费金额	                    string	    否	    key:1.99
     * 其他	...
     */
    void reportSdkReport(Map<String,Object> data);

    /**
     * 上报ClientEvent
     */
    void reportClientEvent(String eventName,Map<String,Object> data);

    /**
     * The Bundle built by ReportManager from a map holds every value as a string.
     */
    void reportCustomEvent(String name, Bundle params);

    /**
     * 错误上报
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void reportError(String errorCode,String errorMsg);

    //报送事件到各个平台
    void reportEvent(String event, Map<String,String> params);
}
