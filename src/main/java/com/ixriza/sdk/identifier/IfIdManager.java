/*
 * Lazily builds and caches an uppercased install identifier in a process-wide singleton. With
 * IxriZaIdentifier.chinaVersion set, it uses the Android ID. Otherwise it uses the ad ID from
 * AdIdProvider, which must not be fetched on the main thread. When the chosen source is empty, it
 * falls back to UuidManager's UUID. peekIfId lets callers see the cached value without triggering
 * that work.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * 获取安装标识ID
 */
public class IfIdManager {

    private static final String VERSION = "1.0.0"; //版本号：主版本号.次版本号.修订号

    private static volatile IfIdManager instance;

    private Context context;

    /** 安装ID */
    private String ifId;

    private IfIdManager(Context context) {
        // Stores the context exactly as passed; later getInstance calls ignore their argument.
        this.context = context;
    }

    public static IfIdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IfIdManager.class) {
                if (instance == null) {
                    instance = new IfIdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取安装标识ID
     */
    String getIfId() {
        // Once a non-empty value is cached, later calls return it without touching any source.
        if (TextUtils.isEmpty(ifId)) {
            if(IxriZaIdentifier.chinaVersion){
                ifId = DeviceInfoUtil.getAndroidId(context);
            }else {
                if (DeviceInfoUtil.isMainThread()) {
                    // Thrown before any lookup, so a main-thread call on the non-china path fails
                    // even when the ad ID would be quick.
                    throw new RuntimeException("不能在主线程中调用getIfId方法来获取IfId !!!");
                }
                ifId = AdIdProvider.getInstance(context).getAdId();
            }

            if (TextUtils.isEmpty(ifId)) {
                ifId = UuidManager.getInstance(context).getUuid();
            }

            if (!TextUtils.isEmpty(ifId)) {
                ifId = ifId.toUpperCase();
            }
        }
        return ifId;
    }

    /** 看当前是否已有安装ID */
    String peekIfId(){
      // Returns null until getIfId has run.
      return ifId;
    }

    /**
     * 获取版本号
     */
    public static String getVersion() {
        return VERSION;
    }

}
