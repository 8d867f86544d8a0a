/*
 * Holds the app-wide HTTP setup as a lazily created singleton with one OkHttpClient.Builder and
 * one Retrofit.Builder. The builders start with 30-second timeouts, a UserAgentInterceptor, an
 * RxJava2 call adapter and a Gson converter, and the setters keep adding to them. The OkHttpClient
 * is built from its builder on the first getRetrofit call and reused afterwards, so client
 * settings must be applied before the first service or Retrofit is created. getApiService caches
 * Retrofit proxies in a static map. The execute overloads subscribe observables through the
 * io_main transformer, and can also generate the observable lazily and bind it to an Activity
 * lifecycle.
 */
package com.ixriza.sdk.component.http.config;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.http.util.SslUtil;
import com.ixriza.sdk.component.http.util.Util;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ================================================
 * 请求配置建造者
 * ================================================
 */

public class GlobalHttpConfig {

	public static final int DEFAULT_RETRY_COUNT = 3;
	public static final long DEFAULT_RETRY_DELAY = 1000L;
	/**
	 * 30 * 1000 = 30000 ms. Used for the connect, read and write timeouts here, and as the
	 * fallback timeout in SingleHttpConfig.
	 */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;
	private String baseUrl;
	private Retrofit.Builder retrofitBuilder;
	private OkHttpClient.Builder okHttpClientBuilder;
	private OkHttpClient okHttpClient;

	private int retryCount = DEFAULT_RETRY_COUNT;
	private long retryDelay = DEFAULT_RETRY_DELAY;
	/**
	 * Replaced only by setHeaders with a non-empty map; an empty or null map keeps the previous
	 * one.
	 */
	private Map<String, String> headers = new LinkedHashMap<>();

	/**
	 * Each interceptor or factory is recorded here at the same time as it is passed to the
	 * matching builder.
	 */
	protected final List<Interceptor> interceptors = new ArrayList<>();
	protected final List<Interceptor> networkInterceptors = new ArrayList<>();
	protected final List<Converter.Factory> converterFactories = new ArrayList<>();
	protected final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

	/**
	 * Static and shared by all callers. Entries are only added here (get and putIfAbsent), so a
	 * proxy created once keeps being returned for its key.
	 */
	private static final ConcurrentHashMap<String, Object> createdServices = new ConcurrentHashMap<>();
	/**
	 * volatile for the double-checked locking in getInstance.
	 */
	private static volatile GlobalHttpConfig mInstance;

	/**
	 * The UserAgentInterceptor goes in before any interceptor from the setters, so it comes first
	 * among application interceptors. The Gson converter parses dates with the yyyy-MM-dd HH:mm:ss
	 * pattern.
	 */
	private GlobalHttpConfig() {
		okHttpClientBuilder = new OkHttpClient.Builder();

		// 设置超时时间
		okHttpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
		okHttpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
		okHttpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
		okHttpClientBuilder.addInterceptor(new UserAgentInterceptor());

		retrofitBuilder = new Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create()));
	}

	public static GlobalHttpConfig getInstance() {
		if (mInstance == null) {
			synchronized (GlobalHttpConfig.class) {
				if (mInstance == null) {
					mInstance = new GlobalHttpConfig();
				}
			}
		}
		return mInstance;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Rejects negative values; zero is accepted. Returns this for chaining.
	 */
	public GlobalHttpConfig setRetryCount(int retryCount) {
		if(retryCount < 0){
			throw new IllegalArgumentException("retryCount 必须大于0");
		}
		this.retryCount = retryCount;
		return this;
	}

	public long getRetryDelay() {
		return retryDelay;
	}

	/**
	 * Rejects negative values; zero is accepted.
	 */
	public GlobalHttpConfig setRetryDelay(long retryDelay) {
		if(retryDelay < 0){
			throw new IllegalArgumentException("retryDelay 必须大于0");
		}
		this.retryDelay = retryDelay;
		return this;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Only a non-null, non-empty map is applied. Each such call adds another HeadersInterceptor to
	 * the builder, so two calls leave both in the chain.
	 */
	public GlobalHttpConfig setHeaders(Map<String, String> headers) {
		if(headers != null && !headers.isEmpty()){
			this.headers = headers;
			okHttpClientBuilder.addInterceptor(new HeadersInterceptor(headers));
		}
		return this;
	}

	public OkHttpClient.Builder getOkHttpClientBuilder() {
		return okHttpClientBuilder;
	}

	/**
	 * 设置自定义的HostnameVerifier
	 *
	 * @param hostnameVerifier
	 * @return
	 */
	public GlobalHttpConfig setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		okHttpClientBuilder.hostnameVerifier(hostnameVerifier);
		return this;
	}

	/**
	 * Uses SslUtil's default parameters. Like every builder setter, it does not reach a client
	 * already built by getRetrofit.
	 */
	public GlobalHttpConfig setSslCertificates(){
		SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory();
		okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
		return this;
	}

	public GlobalHttpConfig setSslCertificates(InputStream... certificates) {
		SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(certificates);
		okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
		return this;
	}

	public GlobalHttpConfig setSslCertificates(InputStream bksFile, String password, InputStream... certificates) {
		SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
		okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
		return this;
	}

	/**
	 * 设置超时时间
	 *
	 * @param readTimeout 单位：毫秒
	 */
	public GlobalHttpConfig setReadTimeout(long readTimeout) {
		okHttpClientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	/**
	 * 设置超时时间
	 *
	 * @param writeTimeout 单位：毫秒
	 */
	public GlobalHttpConfig setWriteTimeout(long writeTimeout) {
		okHttpClientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	/**
	 * 设置超时时间
	 *
	 * @param connectTimeout 单位：毫秒
	 */
	public GlobalHttpConfig setConnectTimeout(long connectTimeout) {
		okHttpClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	/**
	 * 设置日志开关
	 *
	 * @param isDebug
	 * @return
	 */
	public GlobalHttpConfig setLogEnabled(boolean isDebug) {
		// Passing false adds nothing and does not remove a logger added by an earlier true call.
		// The logger writes every line at BODY level through Log.e under IxriZaHttp.TAG.
		if(isDebug){
			HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
				@Override
				public void log(String message) {
					Log.e(IxriZaHttp.TAG, message);
				}
			});
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			addInterceptor(loggingInterceptor);
		}
		return this;
	}

	/**
	 * 添加自定义全局拦截器
	 *
	 * @param interceptor
	 * @return
	 */
	public GlobalHttpConfig addInterceptor(Interceptor interceptor) {
		// Null is ignored. OkHttp runs application interceptors in the order they were added, so
		// these run after the UserAgentInterceptor from the constructor.
		if(interceptor == null){
			return this;
		}
		interceptors.add(interceptor);
		okHttpClientBuilder.addInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
		return this;
	}

	/**
	 * 添加自定义全局网络拦截器
	 *
	 * @param interceptor
	 * @return
	 */
	public GlobalHttpConfig addNetworkInterceptor(Interceptor interceptor) {
		// Null is ignored. Network interceptors run only when a request actually goes to the
		// network.
		if(interceptor == null){
			return this;
		}
		networkInterceptors.add(interceptor);
		okHttpClientBuilder.addNetworkInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
		return this;
	}

	/**
	 * 使用 Okhttp 自带得代理服务
	 *
	 * @param proxy
	 * @return
	 */
	public GlobalHttpConfig setOkHttpProxy(Proxy proxy) {
		okHttpClientBuilder.proxy(Util.checkNotNull(proxy, "proxy == null"));
		return this;
	}

	public Retrofit.Builder getRetrofitBuilder() {
		return retrofitBuilder;
	}

	/**
	 * Builds the shared OkHttpClient only once, but each call still builds a new Retrofit from the
	 * shared builder. Retrofit's build throws if no base URL has been set through setBaseUrl.
	 */
	public Retrofit getRetrofit() {
		if(okHttpClient == null){
			okHttpClient = okHttpClientBuilder.build();
		}
		return retrofitBuilder.client(okHttpClient).build();
	}

	/**
	 * Sets the given URL on the shared Retrofit builder before building, and reuses the same
	 * OkHttpClient.
	 */
	public Retrofit getRetrofit(String baseUrl) {
		if(okHttpClient == null){
			okHttpClient = okHttpClientBuilder.build();
		}
		return retrofitBuilder.baseUrl(baseUrl).client(okHttpClient).build();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Also writes the URL into the shared Retrofit builder, which getRetrofit() then builds with.
	 */
	public GlobalHttpConfig setBaseUrl(String baseUrl) {
		this.baseUrl = Util.checkNotNull(baseUrl, "baseUrl == null");
		retrofitBuilder.baseUrl(this.baseUrl);
		return this;
	}

	/**
	 * 添加Converter.Factory
	 *
	 * @param factory
	 * @return
	 */
	public GlobalHttpConfig addConverterFactory(Converter.Factory factory) {
		// Null is ignored. Retrofit consults converter factories in the order they were added, so
		// the Gson converter from the constructor gets the first choice.
		if(factory == null){
			return this;
		}
		converterFactories.add(factory);
		retrofitBuilder.addConverterFactory(Util.checkNotNull(factory, "factory == null"));
		return this;
	}

	/**
	 * 添加CallAdapter.Factory
	 *
	 * @param factory
	 * @return
	 */
	public GlobalHttpConfig addCallAdapterFactory(CallAdapter.Factory factory) {
		// Null is ignored. Added after the RxJava2 adapter from the constructor.
		if(factory == null){
			return this;
		}
		callAdapterFactories.add(factory);
		retrofitBuilder.addCallAdapterFactory(Util.checkNotNull(factory, "factory == null"));
		return this;
	}

	/**
	 * 创建采用全局配置的Retrofit API接口代理
	 *
	 * @param apiServiceClass
	 * @param <T>
	 * @return
	 */
	public synchronized <T> T getApiService(Class<T> apiServiceClass){
		// Services are cached by class name alone here; the baseUrl overload keys by both.
		String className = apiServiceClass.getName();
		// The lookup and the insert both run under this method's lock. The proxy comes from
		// getRetrofit(), which builds the shared client on first use.
		Object instance = createdServices.get(className);
		if(instance == null){
			instance = getRetrofit().create(apiServiceClass);
			createdServices.putIfAbsent(className, instance);
		}
		return (T)instance;
	}

	/**
	 * 创建采用全局配置的Retrofit API接口代理
	 *
	 * @param apiServiceClass
	 * @param <T>
	 * @return
	 */
	public synchronized <T> T getApiService(String baseUrl, Class<T> apiServiceClass){
		// The cache key combines baseUrl and class name, so each baseUrl gets its own proxy.
		String className = baseUrl + "|" + apiServiceClass.getName();
		Object instance = createdServices.get(className);
		if(instance == null){
			instance = getRetrofit(baseUrl).create(apiServiceClass);
			createdServices.putIfAbsent(className, instance);
		}
		return (T)instance;
	}

	/**
	 * 执行默认的IO到主线程的事件订阅
	 *
	 * @param observable
	 * @param <T>
	 * @return
	 */
	public <T> Observable<T> execute(Observable<T> observable){
		// Only composes the stream and does not subscribe, so nothing runs until the caller
		// subscribes.
		return observable
				.compose(RxUtil.<T>io_main());
	}

	/**
	 * 执行默认的IO到主线程的事件订阅，带自定义的消费者和错误处理者
	 *
	 * @param observable
	 * @param consumer
	 * @param <T>
	 * @return
	 */
	public <T> Disposable execute(Observable<T> observable, DisposableObserver consumer){
		// subscribeWith returns the consumer it was given, and that consumer serves as the
		// returned Disposable.
		return observable
				.compose(RxUtil.<T>io_main())
				.subscribeWith(consumer);
	}

	/**
	 * 执行Observable生成器并在IO到主线程里订阅
	 *
	 * @param observableGenerator
	 * @param consumer
	 * @param <T>
	 */
	public <T> void execute(IAsyncObservableGenerator<T> observableGenerator, DisposableObserver consumer){
		// A null activity means the inner subscription is not bound to any lifecycle.
		execute(null, observableGenerator, consumer);
	}

	/**
	 * 执行Observable生成器并在IO到主线程里订阅
	 *
	 * @param observableGenerator
	 * @param <T>
	 */
	public <T> void execute(Activity activity, IAsyncObservableGenerator<T> observableGenerator, DisposableObserver consumer){
		// A null generator returns silently, and the consumer gets no callback.
		if (observableGenerator == null) {
			return;
		}
		Observable
				.create(new ObservableOnSubscribe<Observable<T>>() {
					@Override
					public void subscribe(final ObservableEmitter<Observable<T>> emitter) {
						try {
							// The generator runs only when the outer stream is subscribed, under
							// the scheduling applied by io_main below, and not at the moment
							// execute is called.
							Observable<T> observable = observableGenerator.generateObservable();
							if (observable == null) {
								// A null result, or any throwable caught below, reaches the error
								// Consumer further down, which passes it on to consumer.onError.
								emitter.onError(new Exception("observable is null!"));
							} else {
								emitter.onNext(observable);
							}
						} catch (Throwable throwable) {
							emitter.onError(throwable);
						}
					}
				})
				.compose(RxUtil.<Observable<T>>io_main())
				.subscribe(new Consumer<Observable<T>>() {
					@Override
					public void accept(Observable<T> observable) {
						// With a LifecycleOwner activity, AutoDispose disposes the subscription
						// when the lifecycle reaches the end event that matches its current state.
						// Any other activity falls back to a plain subscription.
						if(activity != null && activity instanceof LifecycleOwner){
							// The inner observable is composed with io_main again, separately from
							// the outer stream.
							observable.compose(RxUtil.<T>io_main())
									.as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner)activity)))
									.subscribe(consumer);
						}else{
							observable.compose(RxUtil.<T>io_main()).subscribe(consumer);
						}
					}
				}, new Consumer<Throwable>() {
					// Errors from generating the observable are printed and passed to the
					// consumer.
					@Override
					public void accept(Throwable throwable) {
						throwable.printStackTrace();
						consumer.onError(throwable);
					}
				});
	}
}
