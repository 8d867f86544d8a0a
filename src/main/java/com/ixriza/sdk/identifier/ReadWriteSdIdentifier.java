/*
 * The identifier used when chinaVersion is off. It is a singleton whose refreshSdId fills an empty
 * sdId on a TaskExecutor thread under the write lock. It takes the ad ID first and UuidManager's
 * UUID second, then persists the result. readSdId returns a non-empty value without locking.
 * Otherwise it requires a background thread and waits on the read lock, so it blocks while a
 * refresh holds the writer.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 使用读写锁保护 sdId 的读写
 */
final class ReadWriteSdIdentifier extends BaseSdIdentifier {

    /**
     * Fair lock, so queued readers and the background writer take turns in arrival order. Static,
     * so it is set before the constructor's init starts the refresh task that takes it.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    /**
     * volatile so the double-checked getInstance never hands out a partly built object.
     */
    private static volatile ReadWriteSdIdentifier instance;

    private ReadWriteSdIdentifier(Context context) {
        super(context);
    }

    static BaseSdIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (ReadWriteSdIdentifier.class) {
                if (instance == null) {
                    // The super constructor runs init here, which may already queue the refresh
                    // task before instance is assigned.
                    instance = new ReadWriteSdIdentifier(context);
                }
            }
        }
        return instance;
    }

    @Override
    void refreshSdId() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                lock.writeLock().lock();
                try {
                    // Runs inside the lock, so any reader that queues behind the writer waits for
                    // the whole ad ID lookup.
                    String adId = AdIdProvider.getInstance(appContext).getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        sdId = adId.toUpperCase();
                        sdIdSource = ADID_SOURCE;
                    } else {
                        sdId = UuidManager.getInstance(appContext).getUuid().toUpperCase();
                        sdIdSource = UUID_SOURCE;
                    }
                    // Called before unlocking, so a reader that acquires the read lock after this
                    // task sees both the final sdId and its stored copies.
                    persist();
                } finally {
                    lock.writeLock().unlock();
                }
            }
        });
    }

    @Override
    String readSdId() {
        // The non-empty fast path skips the lock, relying on sdId being volatile.
        if (TextUtils.isEmpty(sdId)) {
            if (DeviceInfoUtil.isMainThread()) {
                throw new RuntimeException("不能在主线程中调用getSdId方法来获取sdid !!!");
            }

            lock.readLock().lock();
            try {
                return sdId;
            } finally {
                lock.readLock().unlock();
            }
        }
        return sdId;
    }
}
