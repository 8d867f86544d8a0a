/*
 * Defers building the request, so the work inside generateObservable runs off the calling thread.
 */
package com.ixriza.sdk.component.http;

import io.reactivex.Observable;

/**
 * Builds the request's Observable on the IO thread, when IxriZaHttp.execute runs it.
 */
public interface IAsyncObservableGenerator<T> {
    Observable<T> generateObservable();
}
