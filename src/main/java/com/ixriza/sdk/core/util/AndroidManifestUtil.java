/*
 * Reads string meta-data declared in the manifest on the application, an activity, a service or a
 * receiver node. Every method asks PackageManager for that node's info with GET_META_DATA, prints
 * and swallows any exception, then reads the key from the node's metaData bundle. The result is
 * null whenever the lookup fails, the node has no meta-data, or the key is absent.
 * Bundle.getString also returns null when the stored value is not a String, for example a value
 * the manifest parser stored as an integer.
 */
package com.ixriza.sdk.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class AndroidManifestUtil {

	/**
	 * 获取Application节点meta-data自定义字段值
	 * 
	 * @param mContext
	 * @param key
	 * @return
	 */
	public static String getApplicationMetaDataStringValue(Context mContext, String key) {
		ApplicationInfo mApplicationInfo = null;
		try {
			PackageManager mPackageManager = mContext.getPackageManager();
			// Without the GET_META_DATA flag PackageManager leaves metaData null, and every lookup
			// would fall through to null.
			mApplicationInfo = mPackageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// metaData is null when the node declares no meta-data elements, so both checks are needed
		// before reading the key.
		if (null != mApplicationInfo && null != mApplicationInfo.metaData) {
			return mApplicationInfo.metaData.getString(key);
		}
		return null;
	}

	/**
	 * 获取Activity节点meta-data自定义字段值
	 * 
	 * @param activity
	 * @param key
	 * @return
	 */
	public static String getActivityMetaDataStringValue(Activity activity, String key) {
		ActivityInfo mApplicationInfo = null;
		try {
			PackageManager mPackageManager = activity.getPackageManager();
			// Uses the calling activity's own component name, so only that activity's meta-data is
			// read, never another activity's.
			mApplicationInfo = mPackageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != mApplicationInfo && null != mApplicationInfo.metaData) {
			return mApplicationInfo.metaData.getString(key);
		}

		return null;
	}

	/**
	 * 获取Service节点meta-data自定义字段值
	 * 
	 * @param mContext
	 * @param className
	 * @param key
	 * @return
	 */
	public static String getServiceMetaDataStringValue(Context mContext, ComponentName className, String key) {
		ServiceInfo mServiceInfo = null;
		try {
			PackageManager mPackageManager = mContext.getPackageManager();
			// A component name not declared as a service in this package throws
			// NameNotFoundException. It is caught here, so the method returns null.
			mServiceInfo = mPackageManager.getServiceInfo(className, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != mServiceInfo && null != mServiceInfo.metaData) {
			return mServiceInfo.metaData.getString(key);
		}

		return null;
	}

	/**
	 * 获取Receiver节点meta-data自定义字段值
	 * 
	 * @param mContext
	 * @param className
	 * @param key
	 * @return
	 */
	public static String getReceiverMetaDataStringValue(Context mContext, ComponentName className, String key) {
		ActivityInfo mServiceInfo = null;
		try {
			PackageManager mPackageManager = mContext.getPackageManager();
			// PackageManager describes receivers with ActivityInfo, which is why this variable has
			// that type despite its name.
			mServiceInfo = mPackageManager.getReceiverInfo(className, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != mServiceInfo && null != mServiceInfo.metaData) {
			return mServiceInfo.metaData.getString(key);
		}
		return null;
	}
}
