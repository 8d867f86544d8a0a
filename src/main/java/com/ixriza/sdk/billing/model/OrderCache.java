/*
 * Stateless helper. Its output has to stay readable by GsonUtil.fromJsonStr, so PayInfo's fields
 * are the cache format.
 */
package com.ixriza.sdk.billing.model;

import com.ixriza.sdk.core.util.GsonUtil;

/**
 * The form an order is cached in before validation: the PayInfo as Gson JSON, which restore reads
 * back with GsonUtil.fromJsonStr(..., PayInfo.class).
 */
public class OrderCache {

    public static String toJson(PayInfo payInfo) {
        return GsonUtil.toJsonStr(payInfo);
    }
}
