/*
 * A retryWhen function that sends each upstream error through a RetryErrorHandler bound to this
 * object, and that handler updates this object's retryCount.
 */
package com.ixriza.sdk.billing.internal.api;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryWhenHandler implements Function<Observable<Throwable>, ObservableSource<?>> {

    /**
     * 用于记录包括第一次的执行次数
     */
    int retryCount = 1;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
        return retryWhen(throwableObservable);
    }

    public ObservableSource<?> retryWhen(Observable<Throwable> observable) throws Exception {

        return observable.flatMap(new RetryErrorHandler(this));
    }


}
