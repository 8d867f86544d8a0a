/*
 * Rx observer base that forwards each DisposableObserver callback to a hook. Only doOnNext must be
 * written; the other hooks default to nothing, so an error or a completion the subclass does not
 * override is ignored.
 */
package com.ixriza.sdk.component.http.observer;

import io.reactivex.observers.DisposableObserver;

/**
 * Routes the Rx callbacks to doOn* hooks that subclasses override.
 */
public abstract class BaseObserver<T> extends DisposableObserver<T> {

    @Override
    protected void onStart() {
        super.onStart();
        doOnStart();
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        doOnError(e);
    }

    @Override
    public void onComplete() {
        doOnComplete();
    }

    protected void doOnStart() {
    }

    protected abstract void doOnNext(T t);

    protected void doOnError(Throwable e) {
    }

    protected void doOnComplete() {
    }
}
