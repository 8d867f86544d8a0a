/*
 * Once an order's report succeeds, marks it reported and writes it back under the same key, so the
 * next reportUnconsumedOrders pass skips it.
 */
package com.ixriza.sdk.billing.internal.repository;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.util.GsonUtil;

class ReportCallback implements BillingReporter.Callback {

  final CacheManager owner;
  final PayInfo info;
  final String orderKey;

  ReportCallback(CacheManager cacheManager, PayInfo payInfo, String key) {
    owner = cacheManager;
    info = payInfo;
    orderKey = key;
  }

  @Override
  public void onSuccess() {
    info.report();
    owner.save(orderKey, GsonUtil.toJsonStr(info));
  }
}
