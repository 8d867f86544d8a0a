/*
 * Supplies the base API service; its methods take full @Url addresses, which replace this fixed
 * base URL.
 */
package com.ixriza.sdk.core.http.api;

import com.ixriza.sdk.component.http.IxriZaHttp;

/**
 * @description: 网络api服务工厂类
 */
public class SdkBaseApiServiceFactory {

    public static SdkBaseApiService getSdkBaseApiService() {
        return IxriZaHttp.getApiService("https://www.baidu.com",SdkBaseApiService.class);
    }

}
