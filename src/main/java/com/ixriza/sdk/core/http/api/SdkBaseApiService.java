package com.ixriza.sdk.core.http.api;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * @description: 远程api接口服务类，使用Retrofit注解指定URL
 */
public interface SdkBaseApiService {

    /**
     * 获取网络数据
     *
     * @param url 完整URL
     */
    @GET
    Observable<SdkHttpResult> get(@Url String url);


    /**
     * 下载文件
     * @param path 完整URL
     */
    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String path);

}
