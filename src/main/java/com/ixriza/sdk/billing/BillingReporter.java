/*
 * Sends billing events to three places: IxriZaLogger for info, error and fatal logs, ReportManager
 * for pay, cancel and checkout events, and BillingApi for Kafka reports. All methods are static
 * and keep no state.
 */
package com.ixriza.sdk.billing;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.billing.internal.api.BillingApi;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.Map;

public class BillingReporter {

    public static void reportInfo(String event, Map<String, Object> data) {
        IxriZaLogger.logInfo(event, null, data);
    }

    /**
     * Any Throwable from ReportManager is swallowed, so a reporting failure cannot break the
     * payment flow that called it. reportPay and reportStartCheckOut below do the same.
     */
    public static void reportCancelPay() {
        try {
            ReportManager.getInstance().reportCancelPay();
        } catch (Throwable throwable) {
        }
    }

    public static void reportPay(String orderId) {
        try {
            ReportManager.getInstance().reportPay(orderId);
        } catch (Throwable throwable) {
        }
    }

    public static void reportStartCheckOut() {
        try {
            ReportManager.getInstance().reportStartCheckOut();
        } catch (Throwable throwable) {
        }
    }

    /**
     * This overload has no completion callback and passes null for it to BillingApi.
     */
    public static void reportKafka(String event, Map<String, Object> data, PayInfo payInfo) {
        BillingApi.getInstance().reportToKafka(event, data, payInfo, null);
    }

    public static void reportKafka(String event, Map<String, Object> data, PayInfo payInfo, final Callback callback) {
        BillingApi.getInstance().reportToKafka(event, data, payInfo, callback);
    }

    public static void reportError(Throwable throwable) {
        IxriZaLogger.logError(throwable);
    }

    /**
     * Logs the throwable's full stack trace as text under the info event billingException, not as
     * an error.
     */
    public static void reportInfo(Throwable throwable) {
        Map<String, Object> extra = new HashMap<>(1, 1);
        extra.put("stackTrace", Log.getStackTraceString(throwable));
        IxriZaLogger.logInfo("billingException",
                null, extra);
    }

    /**
     * type and errorCode are always sent. productId, platformOderId, orderInfo and exception are
     * added only when non-empty or non-null. For example, reportFatal(0, "", "", -1, "", null,
     * "x") sends just type 0 and errorCode -1, tagged GPE with errorDiv x.
     */
    public static void reportFatal(int errorType, String productId, String orderId, int responseCode
            , String message, Throwable throwable, String errorDiv) {
        Map<String, Object> extra = new HashMap<>(1, 1);
        extra.put("type", errorType);
        if (!TextUtils.isEmpty(productId)) {
            extra.put("productId", productId);
        }
        if (!TextUtils.isEmpty(orderId)) {
            extra.put("platformOderId", orderId);
        }
        extra.put("errorCode", responseCode);
        if (!TextUtils.isEmpty(message)) {
            extra.put("orderInfo", message);
        }
        if (throwable != null) {
            extra.put("exception", Log.getStackTraceString(throwable));
        }
        IxriZaLogger.logFatal(null, extra, "GPE", errorDiv);
    }

    /**
     * Completion hook handed through to BillingApi.reportToKafka.
     */
    public interface Callback {
        void onSuccess();
    }
}
