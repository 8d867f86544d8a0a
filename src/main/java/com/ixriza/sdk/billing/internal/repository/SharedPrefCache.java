/*
 * Keeps entries as strings in the shared preferences file order_cache.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.Set;

class SharedPrefCache implements ICache {

  private static final String PREFS_NAME = "order_cache";

  private Context context;
  private SharedPrefUtil prefs;

  SharedPrefCache(Context context) {
    this.context = context;
    prefs = new SharedPrefUtil(context, PREFS_NAME);
  }

  @Override
  public final void save(String key, String value) {
    // A plain overwrite: saving the same key twice keeps the last value.
    prefs.putString(key, value);
  }

  @Override
  public final void delete(String key) {
    prefs.remove(key);
  }

  @Override
  public final String query(String key) {
    return prefs.getString(key);
  }

  @Override
  public Set<String> queryAllKeys() {
    // Returns null, not an empty set, when the preferences map is null; CacheManager's key merge
    // skips a null result.
    return prefs.getAll() == null ? null : prefs.getAll().keySet();
  }


}
