package com.ixriza.im.chat.net.service

import com.ixriza.im.chat.net.api.result.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface LanguageChannelService {

    /**
     * 获取用户当前使用的语言频道
     */
    @POST("app/lang/getChannel")
    fun getChannel(@Body requestBody: RequestBody): Observable<HttpResult>

    /**
     * 获取用户所有可以选择的语言频道
     */
    @POST("app/lang/getChannelList")
    fun getChannelList(@Body requestBody: RequestBody): Observable<HttpResult>

    /**
     * 选择语言频道
     */
    @POST("app/lang/changeChannel")
    fun changeChannel(@Body requestBody: RequestBody): Observable<HttpResult>
}
