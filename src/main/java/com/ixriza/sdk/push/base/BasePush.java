/*
 * Base for push providers: a subclass supplies fetchToken, and refreshToken resolves a token,
 * caches it and tells the listener when it changes. A preferred token is used as given. Otherwise
 * fetchToken is called inside an RxJava Observable composed with RxUtil.io_main, and its result
 * reaches a consumer that updates the cached field. getToken returns that cached value, which is
 * null until the first successful refresh. isAvailable returns true unless a subclass overrides
 * it.
 */
package com.ixriza.sdk.push.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送服务抽象类
 */
public abstract class BasePush implements IPushInstance {
    /**
     * Last token passed to the listener; it is written only by the success consumer in
     * refreshToken.
     */
    private String token;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void refreshToken(final String preferredToken,final OnTokenRefreshedListener listener) {
        // When unavailable, the call logs, shows a toast outside release HTTP mode, and returns
        // without fetching. The listener is not called.
        if(!isAvailable()){
            try{
                Map<String,String> args = new HashMap<>();
                args.put("where","BasePush|refreshToken");
                args.put("what","PushService unavailable");
                IxriZaLogger.logInfo("pushToken",args);
            }catch(Throwable t){
                t.printStackTrace();
            }
            if(!IxriZaCore.isHttpEnvironmentReleaseMode()){
                ToastUtil.showToastLong(IxriZaCore.getApplicationContext(),"推送服务不可用，请检查设备上的Google服务是否正常");
            }
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String token2 = preferredToken;
                // A non-empty preferredToken skips fetchToken. An exception from fetchToken is
                // routed by Observable.create to the error consumer, which only prints it.
                if (TextUtils.isEmpty(token2)) {
                    token2 = fetchToken();
                }
                if (StringUtil.isEmpty(token2)) {
                    try{
                        Map<String,String> args = new HashMap<>();
                        args.put("where","BasePush|refreshToken");
                        args.put("what","PushToken is empty");
                        IxriZaLogger.logInfo("pushToken",args);
                    }catch(Throwable t){
                        t.printStackTrace();
                    }
                    if(!IxriZaCore.isHttpEnvironmentReleaseMode()){
                        ToastUtil.showToastLong(IxriZaCore.getApplicationContext(),"推送服务不可用，请检查设备上的Google服务是否正常");
                    }
                    // An empty token ends the stream with an error, so the listener is not called
                    // and the cached token keeps its old value.
                    e.onError(new Exception("Push token cannot be empty!"));
                } else {
                    e.onNext(token2);
                }
            }
        })
                .compose(RxUtil.io_main())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Exception {
                        // The listener fires only when the token differs from the cached one.
                        // Refreshing with "abc" twice stores and reports it once.
                        if (!StringUtil.isEmpty(token) && !StringUtil.equals(token, BasePush.this.token)) {
                            BasePush.this.token = token;
                            if(null != listener){
                               listener.onTokenRefreshed(BasePush.this.token);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 获取推送token
     *
     * @return 推送token
     * @throws Exception 异常
     */
    protected abstract String fetchToken() throws Exception;

    @Override
    public String getToken() {
        return token;
    }
}
