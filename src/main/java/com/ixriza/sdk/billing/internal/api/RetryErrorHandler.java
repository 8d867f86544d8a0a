/*
 * Decides, for each error in RetryWhenHandler's stream, whether to resubscribe: emitting 1
 * triggers a retry, while emitting the error ends the stream.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.internal.exception.BillingHttpException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class RetryErrorHandler implements Function<Throwable, ObservableSource<?>> {

    final RetryWhenHandler owner;

    RetryErrorHandler(RetryWhenHandler retryWhenHandler) {
        this.owner = retryWhenHandler;
    }

    @Override
    public ObservableSource<?> apply(Throwable throwable) throws Exception {
        return handleError(throwable);
    }

    public ObservableSource<?> handleError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // retryCount starts at 1, so only the first BillingHttpException is retried: the count
        // passes the test and becomes 2, and the next error fails it. Other error types are never
        // retried.
        if (owner.retryCount <= 1 && throwable instanceof BillingHttpException) {
            owner.retryCount++;
            return Observable.just(1);
        }

        return Observable.error(throwable);
    }
}
