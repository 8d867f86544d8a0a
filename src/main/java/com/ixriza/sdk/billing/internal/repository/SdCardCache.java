/*
 * Stores entries through SdCardUtil under a folder derived from the package name, and reads or
 * writes them only while external write permission is granted.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.Manifest;
import android.content.Context;

import com.ixriza.sdk.component.permission.PermissionUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

import java.io.File;
import java.util.Set;

class SdCardCache implements ICache {

  private Context context;
  private String filePath;

  SdCardCache(Context context) {
    this.context = context;
    // The path is the md5 of the package name plus "_pay", followed by the PAY sub-folder, so each
    // app gets its own path.
    filePath = EncryptUtil.md5(context.getPackageName() + "_pay") + File.separator + PAY;
  }

  @Override
  public final void save(String key, String value) {
    if (hasStoragePermission()) {
      SdCardUtil.saveToSd(filePath, key, value, null);
    }
  }

  private boolean hasStoragePermission() {
    return PermissionUtil.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Override
  public final void delete(String key) {
    if (hasStoragePermission()) {
      SdCardUtil.deleteFromSd(filePath, key);
    }
  }

  @Override
  public final String query(String key) {
    if (hasStoragePermission()) {
      return SdCardUtil.readFromSd(filePath, key, null);
    }
    // Without permission it returns an empty string, which CacheManager treats as a miss and so
    // tries the other stores.
    return "";
  }

  @Override
  public Set<String> queryAllKeys() {
    // Listing keys runs without the permission check used by the other methods.
    return SdCardUtil.getAllFileNamesFromSd(filePath);
  }

}
