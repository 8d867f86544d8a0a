/*
 * Fetches the Google advertising ID once per process in the background and caches it in memory and
 * in shared preferences. The constructor queues a task that holds the write lock for the whole
 * fetch, so readers taking the read lock wait until the fetch ends. A non-empty result fills both
 * cached fields and the stored preference, and a failed fetch leaves them untouched.
 * `getRealTimeId` returns only this session's result, which is null if the fetch failed. `getAdId`
 * falls back to the value stored by an earlier run, and `getAdIdSync` does the same without
 * locking or a thread check.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class AdIdProvider {
    private static final String AD_ID_KEY = "AdId";
    private static final String SDK_AD_ID_PREF = "SdkAdId";

    /**
     * Fair ordering means readers queued after the writer wait for the fetch instead of slipping
     * in first.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    private static volatile AdIdProvider instance;
    private Context context;
    private String cachedAdId;
    private String realTimeAdId;
    private SharedPrefsHelper prefs;

    private AdIdProvider(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = new SharedPrefsHelper(this.context.getApplicationContext(), SDK_AD_ID_PREF);
        // 异步获取Google Ad Id
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                lock.writeLock().lock();
                String adId = null;
                try {
                    // With a timeout the fetch runs as a separate task and is waited on for at
                    // most that long. For example, a timeout of 2000 ends the wait after 2
                    // seconds; the exception is caught, `adId` stays null and nothing is stored.
                    if (IxriZaIdentifier.timeout > 0) {
                        Future<String> future = TaskExecutor.getExecutor().submit(new Callable<String>() {
                            @Override
                            public String call() {
                                return fetchAdId();
                            }
                        });
                        adId = future.get(IxriZaIdentifier.timeout, TimeUnit.MILLISECONDS);
                    } else {
                        adId = fetchAdId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only a non-empty ID overwrites the caches and preference, so an earlier
                    // stored ID survives a failed fetch.
                    if (!TextUtils.isEmpty(adId)) {
                        cachedAdId = adId;
                        realTimeAdId = cachedAdId;
                        prefs.putString2(AD_ID_KEY, cachedAdId);
                    }
                    // Unlocking in finally releases waiting readers even when the fetch throws.
                    lock.writeLock().unlock();
                }
            }
        });
    }

    static AdIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (AdIdProvider.class) {
                if (instance == null) {
                    instance = new AdIdProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Makes up to three attempts, retrying only when the returned ID is empty. Any throwable stops
     * the loop, and all failures return "".
     */
    private String fetchAdId() {
        if (DeviceInfoUtil.isMainThread()) {
            throw new RuntimeException("不能在主线程中请求获取Google Advertising Id !!!");
        }
        for (int i = 0; i < 3; i++) {
            try {
                String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                if (!TextUtils.isEmpty(adId)) {
                    return adId;
                }
            } catch (Throwable ignored) {
                break;
            }
        }
        return "";
    }

    /**
     * 获取Google Advertising Id
     *
     * @return Google Advertising Id
     */
    String getRealTimeId () {
        // Checked before locking because the read lock can block for as long as the network fetch
        // takes.
        if (DeviceInfoUtil.isMainThread()) {
            throw new RuntimeException("不能在主线程中调用getAdId方法来获取Google Advertising Id !!!");
        }
        lock.readLock().lock();
        try {
            return realTimeAdId;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 获取Google Advertising Id
     *
     * @return Google Advertising Id
     */
    String getAdId() {
        if (DeviceInfoUtil.isMainThread()) {
            throw new RuntimeException("不能在主线程中调用getAdId方法来获取Google Advertising Id !!!");
        }
        lock.readLock().lock();
        try {
            // Prefers this session's ID, then the one stored by an earlier run, then "".
            return TextUtils.isEmpty(cachedAdId) ? prefs.getString(AD_ID_KEY, "") : cachedAdId;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 同步获取Google Advertising Id, 可能存在没完成初始化，返回空值情况
     *
     * @return Google Advertising Id
     */
    String getAdIdSync() {
        // Reads the field without the lock, so it can return the stored value while the fetch is
        // still running.
        return TextUtils.isEmpty(cachedAdId) ? prefs.getString(AD_ID_KEY, "") : cachedAdId;
    }
}
