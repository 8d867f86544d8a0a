/*
 * Handler for RxJava retryWhen. Each upstream error is paired with an attempt number from 1 to
 * maxRetries + 1. An IOException on an attempt below maxRetries + 1 becomes a timer that
 * resubscribes after attempt × 1 s, so 1 s and then 2 s with the defaults. Any other error, or the
 * error on the final numbered attempt, is re-emitted and ends the stream.
 */
package com.ixriza.ctk.http;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private int maxRetries = 2; //默认最多重试2次

    private long retryDelayMillis = 1000; //重试间隔基数1秒，每次递增

    @Override
    public Observable<?> apply(Observable<? extends Throwable> observable) {
        return buildRetryObservable(observable);
    }

    public Observable<?> buildRetryObservable(Observable<? extends Throwable> observable) {
        // range supplies maxRetries + 1 numbers so the error after the last retry still gets a
        // number and is re-emitted through flatMap. Without that extra number, zip would complete
        // and the stream would end silently.
        return observable.zipWith(
                Observable.range(1, maxRetries + 1),
                new BiFunction<Throwable, Integer, RetryAttempt>() {
                    @Override
                    public RetryAttempt apply(Throwable throwable, Integer i) {
                        return createAttempt(throwable, i);
                    }

                    public RetryAttempt createAttempt(Throwable throwable, Integer i) {
                        return new RetryAttempt(throwable, i);
                    }
                })
                .flatMap(new Function<RetryAttempt, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(RetryAttempt retryAttempt) {
                        return retryOrFail(retryAttempt);
                    }

                    public ObservableSource<?> retryOrFail(RetryAttempt attempt) {
                        if (attempt.error instanceof IOException &&
                                attempt.attempt < maxRetries + 1) {
                            // The delay grows linearly as base + (attempt − 1) × base: 1000 ms for
                            // attempt 1 and 2000 ms for attempt 2.
                            return Observable.timer(retryDelayMillis +
                                    (attempt.attempt - 1) * retryDelayMillis, TimeUnit.MILLISECONDS);
                        }
                        return Observable.error(attempt.error);
                    }
                });
    }

    /**
     * 重试封装
     */
    private class RetryAttempt {

        private int attempt;
        private Throwable error;

        public RetryAttempt(Throwable error, int attempt) {
            this.attempt = attempt;
            this.error = error;
        }
    }
}
