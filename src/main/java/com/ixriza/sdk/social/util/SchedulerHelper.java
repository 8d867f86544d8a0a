/*
 * Supplies a one-item Observable emitting 1 that is subscribed on the io scheduler and observed on
 * the Android main thread.
 */
package com.ixriza.sdk.social.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerHelper {

    public static Observable<Integer> getOneOnIoThread() {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
