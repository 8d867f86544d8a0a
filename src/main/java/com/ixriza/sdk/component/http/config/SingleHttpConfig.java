/*
 * Builds one-off Retrofit API proxies from per-call settings instead of the shared global client.
 * Each getInstance returns a fresh instance, and the setters only store values. createApi turns
 * those values into a new Retrofit and, unless an OkHttpClient was supplied, a new client. Values
 * left unset fall back to GlobalHttpConfig: its base URL, its converter and call adapter
 * factories, and its 30-second timeout.
 */
package com.ixriza.sdk.component.http.config;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.util.SslUtil;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * ================================================
 * 请求配置建造者
 * ================================================
 */

public class SingleHttpConfig {

	protected String baseUrl;
	protected long readTimeout;
	protected long writeTimeout;
	protected long connectTimeout;
	protected int retryCount;
	protected int retryDelay;
	protected SslUtil.SSLParams sslParams;
	protected HostnameVerifier hostnameVerifier;
	protected Proxy proxy;
	protected OkHttpClient okHttpClient;
	/**
	 * Wrapped in a HeadersInterceptor whenever a client is generated, even when the map is empty.
	 */
	private Map<String, String> headers = new LinkedHashMap<>();

	protected final List<Interceptor> interceptors = new ArrayList<>();
	protected final List<Interceptor> networkInterceptors = new ArrayList<>();
	protected final List<Converter.Factory> converterFactories = new ArrayList<>();
	protected final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

	private boolean logEnabled = false;

	private SingleHttpConfig() {
	}

	/**
	 * Not a singleton: each call returns a new, independent builder.
	 */
	public static SingleHttpConfig getInstance(){
		return new SingleHttpConfig();
	}

	public SingleHttpConfig baseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		return this;
	}

	/**
	 * 设置超时时间
	 *
	 * @param readTimeout 单位：毫秒
	 */
	public SingleHttpConfig readTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	/**
	 * 设置超时时间
	 *
	 * @param writeTimeout 单位：毫秒
	 */
	public SingleHttpConfig writeTimeout(long writeTimeout) {
		this.writeTimeout = writeTimeout;
		return this;
	}

	/**
	 * 设置超时时间
	 *
	 * @param connectTimeout 单位：毫秒
	 */
	public SingleHttpConfig connectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	/**
	 * Rejects negative values; zero is accepted.
	 */
	public SingleHttpConfig retryCount(int retryCount) {
		if(retryCount < 0){
			throw new IllegalArgumentException("retryCount要大于0");
		}
		this.retryCount = retryCount;
		return this;
	}

	/**
	 * Rejects negative values; zero is accepted.
	 */
	public SingleHttpConfig retryDelay(int retryDelay) {
		if(retryDelay < 0){
			throw new IllegalArgumentException("retryDelay要大于0");
		}
		this.retryDelay = retryDelay;
		return this;
	}

	/**
	 * Replaces the map outright. The map is later handed to HeadersInterceptor when the client is
	 * built.
	 */
	public SingleHttpConfig headers(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}

	/**
	 * A client set here is used as-is. The timeouts, headers, logging, proxy, SSL, hostname
	 * verifier and interceptors stored on this builder are then not applied.
	 */
	public SingleHttpConfig okHttpClient(OkHttpClient okHttpClient) {
		this.okHttpClient = okHttpClient;
		return this;
	}

	/**
	 * 使用 Okhttp 自带得代理服务
	 *
	 * @param proxy
	 * @return
	 */
	public SingleHttpConfig proxy(Proxy proxy) {
		this.proxy = proxy;
		return this;
	}

	public SingleHttpConfig sslSocketFactory() {
		sslParams = SslUtil.getSslSocketFactory();
		return this;
	}

	public SingleHttpConfig sslSocketFactory(InputStream... certificates) {
		sslParams = SslUtil.getSslSocketFactory(certificates);
		return this;
	}

	public SingleHttpConfig sslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
		sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
		return this;
	}

	/**
	 * 设置自定义的HostnameVerifier
	 *
	 * @param hostnameVerifier
	 * @return
	 */
	public SingleHttpConfig hostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
		return this;
	}

	/**
	 * 添加自定义全局拦截器
	 *
	 * @param interceptor
	 * @return
	 */
	public SingleHttpConfig addInterceptor(Interceptor interceptor) {
		interceptors.add(interceptor);
		return this;
	}

	/**
	 * 添加自定义全局网络拦截器
	 *
	 * @param interceptor
	 * @return
	 */
	public SingleHttpConfig addNetworkInterceptor(Interceptor interceptor) {
		networkInterceptors.add(interceptor);
		return this;
	}

	/**
	 * 添加Converter.Factory
	 *
	 * @param factory
	 * @return
	 */
	public SingleHttpConfig addConverterFactory(Converter.Factory factory) {
		converterFactories.add(factory);
		return this;
	}

	/**
	 * 添加CallAdapter.Factory
	 *
	 * @param factory
	 * @return
	 */
	public SingleHttpConfig addCallAdapterFactory(CallAdapter.Factory factory) {
		callAdapterFactories.add(factory);
		return this;
	}

	/**
	 * 设置日志开关
	 *
	 * @param isDebug
	 * @return
	 */
	public SingleHttpConfig logEnabled(boolean isDebug) {
		logEnabled = isDebug;
		return this;
	}

	/**
	 * 创建Retrofit API接口代理
	 *
	 * @param apiServiceClass
	 * @param <T>
	 * @return
	 */
	public <T> T createApi(Class<T> apiServiceClass){
		// Nothing is cached. Each call creates a new Retrofit and, when no client was supplied, a
		// new OkHttpClient.
		Retrofit.Builder retrofitBuilder = generateRetrofitBuilder();
		return retrofitBuilder.client(okHttpClient != null ? okHttpClient : generateOkHttpClientBuilder().build()).build().create(apiServiceClass);
	}

	private Retrofit.Builder generateRetrofitBuilder(){
		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		// A null or empty baseUrl falls back to the global one; for example, baseUrl("") uses
		// whatever GlobalHttpConfig.setBaseUrl stored.
		retrofitBuilder.baseUrl(TextUtils.isEmpty(baseUrl) ? GlobalHttpConfig.getInstance().getBaseUrl() : baseUrl);

		Retrofit retrofit = null;
		// With no custom converters, the converter list is copied from the global Retrofit.
		// getRetrofit() needs the global base URL to be set, and it also builds the shared global
		// client if that has not happened yet.
		if(converterFactories.isEmpty()){
			retrofit = GlobalHttpConfig.getInstance().getRetrofit();
			for(Converter.Factory factory : retrofit.converterFactories()){
				retrofitBuilder.addConverterFactory(factory);
			}
		} else {
			for(Converter.Factory factory : converterFactories){
				retrofitBuilder.addConverterFactory(factory);
			}
		}

		if(callAdapterFactories.isEmpty()){
			// Reuses the global Retrofit fetched for converters, and fetches it here only if the
			// converter branch did not.
			if(retrofit == null){
				retrofit = GlobalHttpConfig.getInstance().getRetrofit();
			}
			for(CallAdapter.Factory factory : retrofit.callAdapterFactories()){
				retrofitBuilder.addCallAdapterFactory(factory);
			}
		} else {
			for(CallAdapter.Factory factory : callAdapterFactories){
				retrofitBuilder.addCallAdapterFactory(factory);
			}
		}

		return retrofitBuilder;
	}

	private OkHttpClient.Builder generateOkHttpClientBuilder(){
		OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

		// 设置超时时间
		okHttpClientBuilder.readTimeout(readTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : readTimeout, TimeUnit.MILLISECONDS);
		okHttpClientBuilder.writeTimeout(writeTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : writeTimeout, TimeUnit.MILLISECONDS);
		okHttpClientBuilder.connectTimeout(connectTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : connectTimeout, TimeUnit.MILLISECONDS);
		// The headers interceptor goes first, then the logger, then custom interceptors, because
		// OkHttp runs application interceptors in the order they were added.
		okHttpClientBuilder.addInterceptor(new HeadersInterceptor(headers));
		if(logEnabled){
			HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
				@Override
				public void log(String message) {
					Log.e(IxriZaHttp.TAG, message);
				}
			});
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			okHttpClientBuilder.addInterceptor(loggingInterceptor);
		}
		if (proxy != null) {
			okHttpClientBuilder.proxy(proxy);
		}
		// Set only if one of the sslSocketFactory methods ran; otherwise OkHttp's default TLS
		// setup applies.
		if (sslParams != null) {
			okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
		}
		if(hostnameVerifier != null){
			okHttpClientBuilder.hostnameVerifier(hostnameVerifier);
		}
		for (Interceptor interceptor : interceptors){
			okHttpClientBuilder.addInterceptor(interceptor);
		}
		for (Interceptor interceptor : networkInterceptors){
			okHttpClientBuilder.addNetworkInterceptor(interceptor);
		}

		return okHttpClientBuilder;
	}
}
