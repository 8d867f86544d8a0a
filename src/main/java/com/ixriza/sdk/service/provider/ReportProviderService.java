/*
 * An ARouter provider contract for the report module: each method reports one event, with the
 * business data passed as a map.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface ReportProviderService extends IProvider {

    void reportLogin();

    void reportRegister();

    void reportShare();

    void reportOnline();

    void reportRetention();

    void reportStartup();

    void reportBusinessData(String eventName, Map<String, Object> businessDataMap);

    /**
     * psName is passed through unchanged, along with the event name and data map.
     */
    void reportBusinessDataToKafka(String eventName, String psName, Map<String, Object> businessDataMap);

    void reportRoleGender(int gender);
}
