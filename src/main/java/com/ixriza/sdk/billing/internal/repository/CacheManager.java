/*
 * Stores pending order records in several stores at once and reports the ones not yet reported.
 * Keys are Base64-encoded and values AES-encrypted before they reach a store. save and delete
 * touch every store, while query takes the first non-empty hit. init must run first; until then
 * the store list is empty, so saves do nothing and queries return "".
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheManager {

  private List<ICache> caches = new ArrayList<>(2);

  private CacheManager() {
  }

  public static CacheManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * The order added here is the query priority: SQLite is read before the SD card.
   */
  public void init(Context context) {
    caches.add(new SqliteCache(context));
    caches.add(new SdCardCache(context));
  }

  public void save(String key, String value) {
    String[] args = {key, value};
    for (ICache cache : caches) {
      cache.save(encodeKey(args[0]), encryptValue(args[1]));
    }
  }

  public void delete(String key) {
    for (ICache cache : caches) {
      cache.delete(encodeKey(key));
    }
  }

  /**
   * Keys from all stores are merged into a set, so an order held in both stores is reported only
   * once.
   */
  public void reportUnconsumedOrders() {
    Set<String> keys = new HashSet<>();
    Set<String> keySet;
    for (ICache cache : caches) {
      keySet = cache.queryAllKeys();
      LogUtil.e(cache.getClass().getName() + ":" + (keySet == null ? 0 : keySet.size()));
      if (keySet != null) {
        for (String k : keySet) {
          LogUtil.e("key:" + k);
          keys.add(k);
        }
      }
    }

    if (keys.size() > 0) {
      // 去掉已上报正在消耗中的订单
      Iterator<String> it = keys.iterator();
      String key;
      PayInfo payInfo;
      Map<String, PayInfo> unreportedInfo = new HashMap<>(keys.size() * 2);
      while (it.hasNext()) {
        key = decodeKey(it.next());
        payInfo = GsonUtil.fromJsonStr(query(key), PayInfo.class);
        if (payInfo != null) {
          if (!payInfo.isReported()) {
            unreportedInfo.put(key, payInfo);
          } else {
            // Reported orders are dropped from keys. Records that do not parse stay in the set, so
            // they still count toward unconsumedcount below.
            it.remove();
          }
        }
      }

      if (unreportedInfo.size() > 0) {
        for (Map.Entry<String, PayInfo> entry : unreportedInfo.entrySet()) {
          Map<String, Object> extra = new HashMap<>(15);
          key = entry.getKey();
          extra.put("transactionsn", key);
          payInfo = entry.getValue();
          extra.put("paychannel", payInfo.getPayChannel());
          extra.put("gameorderid", payInfo.getGameOrderSn());
          extra.put("goodid", payInfo.getGoodsId());
          extra.put("goodamount", payInfo.getGoodsAmount());
          extra.put("productid", payInfo.getProductId());
          extra.put("paidamount", payInfo.getPaidAmount());
          // The same value goes into every report. For example, three keys with one already
          // reported gives 2.
          extra.put("unconsumedcount", keys.size());
          BillingReporter.reportKafka("unconsumedorder", extra, payInfo,
              new ReportCallback(this, payInfo, key));
        }
      }
    }
  }

  /**
   * Returns "" when no store holds a value, for example when SQLite has no row and the SD card
   * store lacks permission.
   */
  public String query(String key) {
    String value = "";
    for (ICache cache : caches) {
      value = cache.query(encodeKey(key));
      if (!TextUtils.isEmpty(value)) {
        break;
      }
    }
    return decryptValue(value);
  }

  private String encodeKey(String key) {
    // Uses the platform default charset, and decodeKey relies on the same charset to recover the
    // original key.
    return Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
  }

  private String decodeKey(String key) {
    return new String(Base64.decode(key, Base64.NO_WRAP));
  }

  /**
   * Empty or null values are stored as "" rather than encrypted, and decryptValue maps them back
   * to "".
   */
  private String encryptValue(String value) {
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    return CryptUtil.aesEncrypt(value);
  }

  private String decryptValue(String value) {
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    return CryptUtil.aesDecrypt(value);
  }

  private static class SingletonHolder {

    private static final CacheManager INSTANCE = new CacheManager();
  }

}
