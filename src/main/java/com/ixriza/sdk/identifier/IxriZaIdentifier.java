/*
 * Public entry point to the SDK identifiers, built once from the application context. Construction
 * starts the advertising ID fetch, initialises `UuidManager` and picks the SD identifier
 * implementation. The static `chinaVersion` and `timeout` settings are read by the package's other
 * classes, so they should be set before `getInstance`. A lifecycle listener counts started
 * activities and, when the count drops to zero, backs up the SD identifier and UUID to the SD
 * card. Getters delegate to the providers. `setCompletionCallback` resolves every ID off the main
 * thread and then notifies once on the main thread.
 */
package com.ixriza.sdk.identifier;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

public class IxriZaIdentifier {

    private static volatile IxriZaIdentifier instance;
    private Context appContext;
    private BaseSdIdentifier sdIdProvider;

    static boolean chinaVersion = false;
    /**
     * Advertising ID fetch limit in milliseconds; zero or below makes `AdIdProvider` fetch with no
     * limit.
     */
    static int timeout = 0;

    /**
     * Static and cleared after one delivery, so a callback fires at most once.
     */
    private static IdCompletionCallback completionCallback;

    /**
     * Bound to the main looper so the completion callback runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private IxriZaIdentifier(Context context) {
        this.appContext = context.getApplicationContext();
        // 自动初始化所有Id获取器
        AdIdProvider.getInstance(appContext);
        UuidManager.getInstance(appContext);
        sdIdProvider = BaseSdIdentifier.create(appContext);

        // Without an `Application` context no listener is registered, so no SD-card backup happens
        // on backgrounding.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }
                @Override
                public void onActivityStarted(Activity activity) {
                    activeActivityCount ++;
                }
                @Override
                public void onActivityResumed(Activity activity) {

                }
                @Override
                public void onActivityPaused(Activity activity) {

                }
                @Override
                public void onActivityStopped(Activity activity) {
                    activeActivityCount --;
                    // Example: two activities started give a count of 2. Stopping one leaves 1 and
                    // nothing happens; stopping the second reaches 0 and triggers the backup. The
                    // `<= 0` test also covers stops of activities started before registration.
                    if (activeActivityCount <= 0) {
                        try {
                            // Any failure is swallowed so the stop callback cannot crash the app.
                            String sdId = BaseSdIdentifier.create(activity).getSdId();
                            if (!TextUtils.isEmpty(sdId)) {
                                // Names the SD identifier file with the MD5 of the package name,
                                // giving each app its own file. The UUID below uses one fixed
                                // name.
                                SdCardUtil.saveToSdWithCheck("", EncryptUtil.md5(activity.getPackageName()), sdId, new SdCardUtil.DefaultEncryptor());
                            }
                            String uuid = UuidManager.getInstance(activity).getCachedUuid();
                            if (!TextUtils.isEmpty(uuid)) {
                                SdCardUtil.saveToSdWithCheck("", "ef7c876f00f3acddd00fa671f52d0b1f", uuid, new SdCardUtil.DefaultEncryptor());
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }
                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * Started-minus-stopped activity count, changed only from the lifecycle callbacks above.
     */
    private int activeActivityCount;

    /**
     * 设置Id Manager支持中国版
     */
    public static void setChinaVersion(boolean chinaVersion) {
        IxriZaIdentifier.chinaVersion = chinaVersion;
    }

    /**
     * 获取IfId版本号
     */
    public static String getIfIdVersion() {
        return IfIdManager.getVersion();
    }

    /**
     * 设置获取Google Advertising Id的超时时间（毫秒）
     * @param timeout 超时时间
     */
    public static void setTimeout(int timeout) {
        IxriZaIdentifier.timeout = timeout;
    }

    public static IxriZaIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaIdentifier.class) {
                if (instance == null) {
                    instance = new IxriZaIdentifier(context);
                }
            }
        }
        return instance;
    }

    public static boolean isChinaVersion() {
        return chinaVersion;
    }

    /**
     * Does nothing before `getInstance` has created the instance.
     */
    public static void saveSdidToSD() {
        if (instance != null) {
            SdCardUtil.saveToSdWithCheck("", EncryptUtil.md5(instance.appContext.getPackageName()), instance.getSdIdSync(), new SdCardUtil.DefaultEncryptor());
        }
    }

    /**
     * 同步的方法来获取SDK内部的唯一标识 ，该方法不会阻塞当前线程
     *
     * @return 唯一标识
     */
    public String getSdIdSync() {
        return sdIdProvider.getSdId();
    }

    /**
     * 获取SDK 唯一标识来源，该方法不会阻塞当前线程
     *
     * @return 返回来源id，如果没有则返回空
     */
    public String getSdidSource() {
        return BaseSdIdentifier.create(appContext).getSdIdSource();
    }

    /**
     * 获取Google Advertising Id， 不能在主线程中调用
     *
     * @return Google Advertising Id
     */
    public String getRealTimeAdId() {
        // Throws a RuntimeException on the main thread, because `AdIdProvider` checks the thread
        // before taking its lock.
        return AdIdProvider.getInstance(appContext).getRealTimeId();
    }

    /**
     * 获取Google Advertising Id， 不能在主线程中调用
     *
     * @return Google Advertising Id
     */
    public String getAdId() {
        // Same main-thread restriction as `getRealTimeAdId`. It can block until the background
        // fetch releases the write lock.
        return AdIdProvider.getInstance(appContext).getAdId();
    }

    /**
     * 获取Google Advertising Id, 该方法不会阻塞当前线程
     *
     * @return Google Advertising Id
     */
    public String getAdIdSync() {
        return AdIdProvider.getInstance(appContext).getAdIdSync();
    }

    /**
     * 同步的方法来获取替代 ad id的唯一标识，会有两种获取方式，Android Id 和 UUId
     * 但同一个游戏应用内id是不会变的
     *
     * @return 唯一标识 正常会有值，但如果真的获取不到，则返回Null
     */
    public String getSdId() {
        // Unlike `getSdIdSync`, this goes through `readSdId`, which in `UuidIdProvider` can
        // generate and persist a new value.
        return sdIdProvider.readSdId();
    }

    /**
     * 获取AuthId(首次获取时使用SDId作为authId并保存)
     *
     * @return AuthId
     */
    public String getAuthId() {
        return DeviceIdProvider.getInstance(appContext).getAuthId();
    }

    /**
     * 获取已缓存的AuthId
     * 该方法不能保证每次调用都能获取到值
     * @return AuthId
     */
    public String getAuthIdSync() {
        return DeviceIdProvider.getInstance(appContext).getAuthIdSync();
    }

    /**
     * 获取DeviceId(首次获取时使用AuthId的MD5并保存)
     * @return DeviceId
     */
    public String getDeviceId() {
        return DeviceIdProvider.getInstance(appContext).getDeviceId();
    }

    /**
     * 获取已缓存的DeviceId
     * 该方法不能保证每次调用都能获取到值
     * @return DeviceId
     */
    public String getDeviceIdSync() {
        return DeviceIdProvider.getInstance(appContext).getDeviceIdSync();
    }

    /**
     * 获取 IfId
     * @return IfId
     */
    public String getIfId() {
        return IfIdManager.getInstance(appContext).getIfId();
    }
    /**
     * 获取IfId
     * @return IfId
     */
    public String getIfIdSync() {
        return IfIdManager.getInstance(appContext).peekIfId();
    }

    /**
     * Id全部获取完毕后回调
     */
    public void setCompletionCallback(IdCompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
        // Resolves the IDs in order: the advertising ID (waiting for the fetch), the SD
        // identifier, the device ID (which may create the auth ID) and the IfId. The finally block
        // still notifies if one of them throws.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdIdProvider.getInstance(appContext).getAdId();
                    BaseSdIdentifier.create(appContext).readSdId();
                    DeviceIdProvider.getInstance(appContext).getDeviceId();
                    IfIdManager.getInstance(appContext).getIfId();
                } finally {
                    notifyCompletion();
                }
            }
        });
    }

    private static void notifyCompletion() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first completion to run delivers to whichever callback is set at that moment
                // and clears it; later completions find null.
                if (completionCallback != null) {
                    completionCallback.onComplete();
                    completionCallback = null;
                }
            }
        });
    }

    /**
     * 获取生成的UUId
     */
    public String getUUID() {
        // Any exception, including a null UUID, yields "" instead of propagating.
        try {
            return UuidManager.getInstance(appContext).getUuid().toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }
}
