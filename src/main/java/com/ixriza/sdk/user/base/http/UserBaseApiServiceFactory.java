/*
 * Creates Retrofit services for the user center and builds request bodies that add session and
 * device fields. Both service getters look up the same userCenter base URL and ask IxriZaHttp for
 * the requested interface.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdApiService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class UserBaseApiServiceFactory {

    public static UserBaseApiService getUserBaseApiService() {
        // The base URL is looked up on every call rather than cached here.
        String baseUrl = SdkHttpUrlManager.getBaseUrl("userCenter");
        return IxriZaHttp.getApiService(baseUrl, UserBaseApiService.class);
    }

    public static SecurityPwdApiService getSecurityPwdApiService() {
        String baseUrl = SdkHttpUrlManager.getBaseUrl("userCenter");
        return IxriZaHttp.getApiService(baseUrl, SecurityPwdApiService.class);
    }

    /**
     * Fills in clientversion, sessionid, originalid, deviceid and gameversion, then passes them
     * with the caller's commonParams to SdkRequestBodyFactory, which produces the body.
     */
    public static RequestBody createRequestBodyWithSessionId(Map<String, Object> commonParams, String sessionId){
        Map<String, Object> params = new HashMap<>();
        params.put("clientversion", IxriZaCore.getSdkVersion());
        params.put("sessionid",sessionId);
        // originalid carries the SD id and deviceid the device id from IxriZaIdentifier.
        params.put("originalid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        params.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        params.put("gameversion",IxriZaCore.getAppVersion());
        return SdkRequestBodyFactory.createRequestBody(params, commonParams);
    }
}
