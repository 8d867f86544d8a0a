/*
 * Static helpers that read network state from ConnectivityManager, WifiManager and
 * TelephonyManager. Most of them catch any exception, print its stack trace, and return a neutral
 * value such as null or false. getNetworkType maps the active NetworkInfo to a NetworkType, and
 * NetworkChangeReceiver relies on it for each connectivity broadcast. getHttpErrorMessage turns a
 * retrofit HttpException into a short suffix, taking it either directly or from the cause of an
 * HttpStatusException.
 */
package com.ixriza.ctk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixriza.ctk.http.HttpStatusException;

import java.lang.reflect.Method;

import retrofit2.HttpException;

/**
 * 获取网络相关信息的工具类
 */
public class NetworkUtils2 {
	/*---------------------------------------
		主要用到三个系统服务
		ConnectivityManager：主要管理网络连接
		WifiManager：主要管理WIFI
		TelephonyManager：主要管理手机连接
	-----------------------------------------*/

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        // Any failure, including a missing service, gives null, and every caller treats null as no
        // network.
        try {
            // 获得网络状态管理器
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 返回当前可用的网络信息
            return manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断设备网络是否已连接
     * @param context 上下文
     * @return 已连接返回true，否则返回false
     */
    public static boolean isConnected(Context context) {
        // True only when an active network exists and reports itself as connected.
        NetworkInfo info = getActiveNetworkInfo2(context);
        return info != null && info.isConnected();
    }

    /**
     * 获取移动数据是否已开启的状态
     */
    public static boolean isMobileDataEnabled(Context context) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The method is looked up by name on the runtime class. getDeclaredMethod throws
            // NoSuchMethodException when the method is absent, so that case reaches the catch and
            // the result is false.
            Method getDataEnabled = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getDataEnabled) {
                // The invoke result is unboxed to boolean, so a null or non-Boolean result throws
                // into the catch and yields false.
                return (boolean) getDataEnabled.invoke(telephonyService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置移动数据的状态
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the same reflective lookup with a boolean parameter. Failures are only printed,
            // so the caller gets no sign that nothing changed.
            Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != setDataEnabled) {
                setDataEnabled.invoke(telephonyService, enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前网络是否是4G（LTE网络）
     * @param context 上下文
     * @return 是4G返回true，否则返回false
     */
    public static boolean isLte(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        // Matches only the plain LTE subtype. getNetworkType also counts subtype 19 and IWLAN as
        // 4G, so the two methods can disagree.
        return info != null &&
                info.isAvailable() &&
                info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }



	/*---------------------------------------

		Wifi相关信息获取

	-----------------------------------------*/

    /**
     * 判断wifi是否开启
     * @param context 上下文
     * @return 是否开启
     */
    public static boolean isWifiEnabled2(Context context) {
        try {
            // 获取wifi服务，并判断是否开启wifi
            return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置wifi开启状态
     * @param context 上下文
     * @param enabled 开启标志
     */
    public static void setWifiEnabled(Context context, boolean enabled) {
        try {
            // 获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The switch is toggled only when its current state differs from the requested one.
            if (enabled) {
                // 打开wifi开关
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            } else {
                // 关掉wifi开关
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断wifi是否已连接
     * @param context 上下文
     * @return 是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // True only when an active network exists and its type is Wi-Fi. Mobile data or no
            // network gives false.
            return connManager != null &&
                    connManager.getActiveNetworkInfo() != null &&
                    connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 返回运营商名称，如中国移动、中国联通、中国电信
     * @param context 上下文
     * @return 运营商名称
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null both when the service is missing and when the call throws.
            if (tm != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取网络类型，如wifi、G、未联网
     * @param context 上下文
     * @return 网络类型
     */
    public static NetworkType getNetworkType(Context context) {
        // Starts as NETWORK_NO, which is kept when there is no active network info or the network
        // is not available.
        NetworkType type = NetworkType.NETWORK_NO;
        NetworkInfo info = getActiveNetworkInfo2(context);
        if (info != null && info.isAvailable()) {
            // Wi-Fi is checked first and mobile networks are classified by subtype. Any other
            // connection type falls to NETWORK_UNKNOWN further down.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 获取手机的连接类型
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case 11: // TelephonyManager.NETWORK_TYPE_IDEN
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        {
                        type = NetworkType.NETWORK_2G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case 10: // TelephonyManager.NETWORK_TYPE_HSPA
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case 14: //TelephonyManager.NETWORK_TYPE_EHRPD:
                    case 15: //TelephonyManager.NETWORK_TYPE_HSPAP:
                    case 17: // TelephonyManager.NETWORK_TYPE_TD_SCDMA
                        {
                        type = NetworkType.NETWORK_3G;
                        break;
                    }
                    case 19: // TelephonyManager.NETWORK_TYPE_LTE_CA
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // IWLAN is counted as 4G here.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        type = NetworkType.NETWORK_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        type = NetworkType.NETWORK_5G;
                        break;
                    default: {
                        // An unlisted subtype code falls back to the subtype name, compared
                        // without case. For example, an unknown code named "wcdma" gives
                        // NETWORK_3G, and any other name gives NETWORK_UNKNOWN.
                        String subtypeName = info.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            type = NetworkType.NETWORK_3G;
                        } else {
                            type = NetworkType.NETWORK_UNKNOWN;
                        }
                        break;
                    }

                }
            } else {
                type = NetworkType.NETWORK_UNKNOWN;
            }
        }
        return type;
    }

    /**
     * Returns "" for null, for non-HTTP errors, or when building the message throws. Otherwise it
     * returns a space followed by the response's toString, ready to append to another message.
     */
    public static String getHttpErrorMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        try {
            String msg = "";
            // An HttpStatusException contributes only when its cause is an HttpException, and any
            // other cause leaves the message as "".
            if (e instanceof HttpStatusException) {
                Throwable cause = e.getCause();
                if (cause instanceof HttpException) {
                    msg = " " + ((HttpException) cause).response().toString();
                }
            } else if (e instanceof HttpException) {
                msg = " " + ((HttpException) e).response().toString();
            }
            return msg;
        } catch (Exception exception) {
            return "";
        }
    }
}
