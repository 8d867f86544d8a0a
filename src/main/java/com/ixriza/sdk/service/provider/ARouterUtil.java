/*
 * Wraps ARouter lookups so any exception is printed and turned into a null result, which means
 * callers must check for null.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.launcher.ARouter;

public class ARouterUtil {

    public static <T> T navigation(Class<? extends T> service) {
        try {
            return ARouter.getInstance().navigation(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a route from the path string, such as "/omt_sdk_social/action", and returns whatever
     * that navigation yields.
     */
    public static Object navigation(String path) {
        try {
            return ARouter.getInstance().build(path).navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
