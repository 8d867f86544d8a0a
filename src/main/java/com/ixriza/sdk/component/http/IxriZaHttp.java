/*
 * Static entry point for the HTTP layer. init stores the Application; only after that do
 * getInstance and getContext work. getApiService and execute forward straight to the
 * GlobalHttpConfig singleton and do not check whether init has run. Each execute wrapper catches
 * OutOfMemoryError, prints it and carries on.
 */
package com.ixriza.sdk.component.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public final class IxriZaHttp {

	public static final String TAG = IxriZaHttp.class
			.getSimpleName();

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile IxriZaHttp singleton;

    private static Application imContext;

	private IxriZaHttp() {
	}

	/**
	 * Throws ExceptionInInitializerError if init has not run. Otherwise the instance is created
	 * once under the class lock.
	 */
	public static IxriZaHttp getInstance() {
		checkInitialize();
		if (singleton == null) {
			synchronized (IxriZaHttp.class) {
				if (singleton == null) {
					singleton = new IxriZaHttp();
				}
			}
		}
		return singleton;
	}

    private static void checkInitialize() {
        if (imContext == null) {
            throw new ExceptionInInitializerError(
                    "请先在 Application 中调用 IxriZaHttp.init() 初始化");
        }
    }

    /**
     * A later call replaces the stored Application. Passing null makes later getInstance and
     * getContext calls throw.
     */
    public static void init(Application app) {
        imContext = app;
    }

    public static Context getContext() {
        checkInitialize();
        return imContext;
    }

    public GlobalHttpConfig config() {
		return GlobalHttpConfig.getInstance();
	}

    public static <T> T getApiService(Class<T> apiServiceClass){
        return GlobalHttpConfig.getInstance().getApiService(apiServiceClass);
    }

    public static <T> T getApiService(String baseUrl, Class<T> apiServiceClass){
        return GlobalHttpConfig.getInstance().getApiService(baseUrl, apiServiceClass);
    }

    /**
     * Returns null instead of a Disposable when OutOfMemoryError is thrown, so callers must handle
     * a null result.
     */
    public static <T> Disposable execute(Observable<T> observable, DisposableObserver consumer){
        try {
            return  GlobalHttpConfig.getInstance().execute(observable, consumer);
        } catch (OutOfMemoryError error){
            error.printStackTrace();
        }
        return null;
    }

    public static <T> void execute(IAsyncObservableGenerator<T> observableGenerator, DisposableObserver consumer){
        try {
            GlobalHttpConfig.getInstance().execute(observableGenerator, consumer);
        } catch (OutOfMemoryError error){
            error.printStackTrace();
        }
    }

    public static <T> void execute(Activity activity, IAsyncObservableGenerator<T> observableGenerator,
            DisposableObserver consumer){
        try {
            GlobalHttpConfig.getInstance().execute(activity, observableGenerator, consumer);
        } catch (OutOfMemoryError error){
            error.printStackTrace();
        }
    }
}
