/*
 * Maps payment result codes to localized strings through the application given to setApplication.
 * Codes 3, 4, 5, 7 and 100 share one generic failure text that has the numeric code written into
 * it.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Application;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.ixriza.sdk.billing.R;

/**
 * Error message resources for payment error codes.
 */
class ErrorMessages {

    private static Application application;
    private static SparseIntArray messageIds = new SparseIntArray();

    static {
        messageIds.put(0, R.string.sdk_pay_success);
        messageIds.put(1, R.string.sdk_pay_no_find_product);
        messageIds.put(2, R.string.sdk_pay_user_cancel);
        messageIds.put(3, R.string.sdk_pay_fail);
        messageIds.put(4, R.string.sdk_pay_fail);
        messageIds.put(5, R.string.sdk_pay_fail);
        messageIds.put(6, R.string.sdk_pay_server_error);
        messageIds.put(7, R.string.sdk_pay_fail);
        messageIds.put(100, R.string.sdk_pay_fail);
        messageIds.put(8, R.string.sdk_pay_subs_already_owned);
    }

    public static void setApplication(Application app) {
        application = app;
    }

    static String getErrorMessage(int errorCode) {
        String tip = "";
        // SparseIntArray.get returns 0 for an unmapped code. getString then fails, the catch
        // swallows it, and the method returns "". The same happens when setApplication was never
        // called.
        int resId = messageIds.get(errorCode);
        try {
            tip = application.getResources().getString(resId);
            if (resId == R.string.sdk_pay_fail) {
                // For example, code 5 resolves to the generic failure text, and its ${1}
                // placeholder becomes "5".
                tip = tip.replace("${1}", errorCode + "");
            }
        } catch (Exception ignored) {
        }
        return TextUtils.isEmpty(tip) ? "" : tip;
    }
}
