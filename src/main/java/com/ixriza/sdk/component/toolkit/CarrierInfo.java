/*
 * Reads the SIM operator code and name from the telephony service. Both methods return an empty
 * string instead of null, whether the value is null or any exception is thrown.
 */
package com.ixriza.sdk.component.toolkit;

import android.content.Context;
import android.telephony.TelephonyManager;

class CarrierInfo {

    /**
     * 获取SIM卡运营商代码
     */
    static String getCarrier(Context context) {
        // A null context or missing telephony service throws here and falls through to the
        // empty-string return below.
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            return simOperator != null ? simOperator : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取SIM卡运营商名称
     */
    static String getCarrierName(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperatorName = telephonyManager.getSimOperatorName();
            return simOperatorName != null ? simOperatorName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
