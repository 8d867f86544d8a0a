/*
 * Static entry point for in-app purchases and subscriptions that hands each request to the
 * BillingManager singleton on the main thread. Entry points post their work through one shared
 * main-looper Handler. The callbacks they wrap are posted back through the same Handler, so
 * onInit, onComplete and product results reach the client on the main thread whichever thread
 * BillingManager answers on. Failures go to BillingReporter along the way: purchase failures and
 * cancels in init, product-list failures as fatal reports, and purchase or subscribe clicks before
 * the request is queued. The integer constants define result codes, product types and payment
 * channel identifiers.
 */
package com.ixriza.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.billing.model.SubscriptionInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxriZaPayment {
    /**
     * Success code. The init wrapper reports every other code as purchaseFail before forwarding
     * it.
     */
    public static final int PAY_RESULT_OK = 0;
    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String)}  to
     * indicate that the requested product is not available for purchase.
     */
    public static final int PAY_RESULT_PRODUCT_NOT_FOUND = 1;

    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String)} when the payment
     * fails because of a developer error.
     */
    public static final int PAY_RESULT_DEVELOP_ERROR = 3;

    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String)} to indicate that a required
     * feature is not available on device.
     */
    public static final int PAY_RESULT_DEVICE_NOT_SUPPORTED = 4;

    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String)} to indicate that the user canceled
     * the payment flow.
     */
    public static final int PAY_RESULT_USER_CANCEL = 2;

    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String) } to indicate that an in-app
     * product is already owned.
     */
    public static final int PAY_RESULT_ITEM_ALREADY_OWNED = 8;

    public static final int PAY_RESULT_RESTORE_FAIL = 100;
    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String)} to indicate the
     * PayChannel service is unavailable on device.
     */
    public static final int PAY_RESULT_SERVICE_UNAVAILABLE = 5;

    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String)} to indicate that the network
     * connection is down during the payment process.
     */
    public static final int PAY_RESULT_NETWORK_UNAVAILABLE = 6;

    /**
     * Returned by {@link PurchaseCallback#onComplete(int, String)}  to indicate that the required API is
     * not supported by current PayChannel service.
     */
    public static final int PAY_RESULT_API_NOT_SUPPORTED = 7;

    public static final int PAY_RESULT_UI_CLOSED = 1000;

    /**
     * Product type passed as the errorType of reportFatal: INAPP from requestProductList and SUBS
     * from requestSubscriptionProductList.
     */
    public static final int INAPP = 0;
    public static final int SUBS = 1;
    public static final int RETRY_LIMIT = 1;

    /**
     * Payment channel identifiers for init's payChannel argument and PayInfo's channel. They are
     * fixed ids, not indexes, and jump from 7 to 21.
     */
    public static final int APPLE = 1;
    public static final int GOOGLE = 2;
    public static final int HUAWEI = 3;
    public static final int AMAZON = 4;
    public static final int SAMSUNG = 5;
    public static final int ONESTORE = 6;
    public static final int APTOIDE = 7;
    public static final int WECHAT = 21;
    public static final int ALIPAY = 22;
    public static final int QUICK = 23;


    public interface SubscriptionsCallback {
        void onSubscribedList(boolean success, List<SubscriptionInfo> purchases);
    }

    @Deprecated
    public static void setGameReviewing(boolean isGameReviewing) {
    }

    public interface ProductCallback {
        void onComplete(boolean success, List<ProductInfo> products);
    }

    /**
     * Handler on the main Looper, shared by all entry points. post queues the Runnable for a later
     * pass of the main loop even when the caller is already on the main thread, so these methods
     * return before their work runs.
     */
    static final android.os.Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface PurchaseCallback {

        void onInit();

        void onComplete(final int code, final String msg);

        void requestBizInfo();
    }

    /**
     * callback must be non-null, because the wrapper calls it without a check. BillingManager
     * initialization is itself posted, so it has not run yet when init returns.
     */
    public static void init(final int payChannel, final Activity activity, final PurchaseCallback callback) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().init(payChannel, activity, new PurchaseCallback() {
                    @Override
                    public void onInit() {
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onInit();
                            }
                        });
                    }

                    @Override
                    public void onComplete(final int code, final String msg) {
                        // Any non-zero code is logged as purchaseFail with the code under status.
                        // A user cancel (code 2) is also sent to ReportManager as a cancel event.
                        // This reporting runs on BillingManager's calling thread before the client
                        // callback is queued.
                        if (code != PAY_RESULT_OK) {
                            Map<String, Object> map = new HashMap<>(1);
                            map.put("status", code);
                            BillingReporter.reportInfo("purchaseFail", map);
                            if (code == PAY_RESULT_USER_CANCEL) {
                                BillingReporter.reportCancelPay();
                            }
                        }
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(code, msg);
                            }
                        });
                    }

                    @Override
                    public void requestBizInfo() {
                        // Called synchronously on whatever thread BillingManager uses, not posted.
                        // Anything the client throws is logged as an error instead of propagating
                        // into BillingManager.
                        try {
                            callback.requestBizInfo();
                        } catch (Throwable throwable) {
                            BillingReporter.reportError(throwable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Forwards at once on the caller's thread, without going through sMainHandler.
     */
    public static void onBizInfoResponse(final String bizInfo) {
        BillingManager.getInstance().onBizInfoResponse(bizInfo);
    }

    public static void requestProductList(final List<String> skuList, final ProductCallback callback) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().requestProductList(skuList, new ProductCallback() {
                    @Override
                    public void onComplete(final boolean success, final List<ProductInfo> products) {
                        // A failed lookup is reported as fatal with type INAPP, the SKU list's
                        // toString as productId and -1 as the code. For skuList ["a","b"],
                        // productId is "[a, b]". A null list gives an empty string, which
                        // reportFatal then omits.
                        if (!success) {
                            BillingReporter.reportFatal(INAPP, skuList == null ? "" : skuList.toString(), ""
                                    , -1, "", null, "getProductInfoFailed");
                        }
                        // The callback is optional here. When it is null, a failure is still
                        // reported.
                        if (callback != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onComplete(success, products);
                                }
                            });
                        }

                    }
                });
            }
        });
    }

    public static void requestSubscriptionProductList(final List<String> skuList, final ProductCallback callback) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().requestSubscriptionList(skuList, new ProductCallback() {
                    @Override
                    public void onComplete(final boolean success, final List<ProductInfo> products) {
                        // Same failure reporting as requestProductList, but tagged with the SUBS
                        // type.
                        if (!success) {
                            BillingReporter.reportFatal(SUBS, skuList == null ? "" : skuList.toString(), ""
                                    , -1, "", null, "getProductInfoFailed");
                        }
                        if (callback != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onComplete(success, products);
                                }
                            });
                        }

                    }
                });
            }
        });
    }

    /**
     * buy
     */
    public static void purchase(final PayInfo payInfo) {
        // Reporting runs synchronously on the caller's thread before the purchase is queued, so
        // the click and checkout start are recorded even if the purchase itself throws. payInfo
        // must be non-null because its getters are read here.
        report(payInfo);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions from BillingManager.purchase are logged instead of reaching the main
                // looper.
                try {
                    BillingManager.getInstance().purchase(payInfo);
                } catch (Throwable throwable) {
                    IxriZaLogger.logError(throwable);
                }
            }
        });
    }

    /**
     * Sends the clickpay Kafka event with payInfo's channel, game order, goods id and amount, then
     * marks checkout start in ReportManager.
     */
    private static void report(PayInfo payInfo) {
        Map<String, Object> info;
        info = new HashMap<String, Object>();
        info.put("paychannel", payInfo.getPayChannel());
        info.put("gameorderid", payInfo.getGameOrderSn());
        info.put("goodid", payInfo.getGoodsId());
        info.put("goodamount", payInfo.getGoodsAmount());
        BillingReporter.reportKafka("clickpay", info, payInfo);
        BillingReporter.reportStartCheckOut();
    }

    public static void restoreTransaction() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingManager.getInstance().restoreTransaction();
                } catch (Throwable throwable) {
                    IxriZaLogger.logError(throwable);
                }
            }
        });
    }

    public static void subscribe(final PayInfo payInfo) {
        // Uses the same click and checkout reporting as purchase.
        report(payInfo);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().subscribe(payInfo);
            }
        });
    }

    @Deprecated
    public static void getSubscriptionStatus(final String productId) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().getSubscriptionStatus(productId);
            }
        });

    }

    @Deprecated
    public static void requestSubscriptionStatus(final List<String> skuList, final int payChannel, final SubscriptionsCallback callback) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().querySubs(skuList, payChannel, callback);
            }
        });
    }

    /**
     * Opens the store's subscription management page with a view intent, directly on the caller's
     * thread. Any Exception, such as no activity being able to handle the intent, is only printed.
     */
    public static void openGooglePlaySubs(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
