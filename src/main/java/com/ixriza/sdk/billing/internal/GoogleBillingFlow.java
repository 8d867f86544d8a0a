/*
 * Runs purchases and product lookups against Google Play through one BillingClient. init builds
 * and connects that client, and the consume and restore flows share it. Product queries fill two
 * in-memory SkuDetails caches, one for in-app items and one for subscriptions. doPurchase reads
 * these caches and queries the store on a miss, then launchPay builds the billing request from the
 * pending PayInfo. The store answers in onPurchasesUpdated, which reports each purchase, sends
 * successes to validation, sends an already-owned item to restore and maps other responses to SDK
 * result codes. Lost connections are retried from the main handler with growing delays.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchasesResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * google商店购买支付流程
 *
 */
class GoogleBillingFlow extends BaseBillingFlow<Purchase> implements PurchasesUpdatedListener {

    private static final int MAX_CONN_LIMIT = 10;
    //每次重连间隔递增延迟
    private static final int STEP = 10 * 1000;
    private static final String SEPARATOR = ":";

    BillingClient billingClient = null;

    /**
     * Set by stateListener from billing callbacks; volatile so a write made on the callback thread
     * is visible to other threads.
     */
    volatile boolean isConnected;
    /**
     * Cache of in-app SkuDetails, filled by querySkuDetailsAsync and searched by
     * querySkeDetailFromLocalCache; stays null until the first successful in-app query.
     */
    List<SkuDetails> skuDetailsList;
    /**
     * Cache of subscription SkuDetails, kept the same way as skuDetailsList but for any type other
     * than INAPP.
     */
    List<SkuDetails> skuSubsList;
    /**
     * Sets the reconnect delay as count times STEP; onBillingServiceDisconnected raises it to at
     * most 3 and each successful setup lowers it by one.
     */
    int connectionRetryCount = 0;

    /**
     * Holds the single PayInfo of the purchase in progress; doPurchase sets it, launchPay and
     * onPurchasesUpdated read index 0, and onPurchasesUpdated clears it after handling an answer.
     */
    private List<PayInfo> payInfoList;
    /**
     * Weak so this flow does not keep the activity alive; launchPay skips the launch once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    @Override
    void requestProductList(List<String> productIds, IxriZaPayment.ProductCallback productCallback) {
        // Starts at retry 0 with cover true, so the result replaces the whole in-app cache and a
        // failing query is tried three times in total.
        querySkuDetailsAsync(productIds, SkuType.INAPP, productCallback, 0, true);
    }

    @Override
    void requestSubscriptionList(List<String> subList, IxriZaPayment.ProductCallback productCallback) {
        querySkuDetailsAsync(subList, SkuType.SUBS, productCallback, 0, true);
    }

    @Override
    protected void getSubscriptionStatus(String productId) {
        // Reads the client's purchase list for subscriptions and only logs the order id of each
        // entry returned.
        PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = result.getPurchasesList();
        if (purchases != null) {
            for (Purchase p : purchases) {
                Log.e("GoogleBillingFlow", "getSubscriptionStatus: " + p.getOrderId());
            }
        }
    }

    @Override
    protected String getPaySdkVersion() {
        return "1.3.1";
    }


    @Override
    protected void doPurchase(final PayInfo payInfo) {
        // Must be set before launchPay runs, because launchPay and onPurchasesUpdated take the
        // PayInfo from this list.
        this.payInfoList = Collections.singletonList(payInfo);
        // Product type 0 means an in-app item; any other value is treated as a subscription.
        final String type = payInfo.getProductType() == 0 ? SkuType.INAPP : SkuType.SUBS;
        SkuDetails skuDetails = querySkeDetailFromLocalCache(payInfo.getProductId(), type);
        if (skuDetails == null) {
            // On a cache miss the query starts at retry 1, so it is tried twice at most, and cover
            // is false, so the result is added to the cache instead of replacing the list that
            // requestProductList stored.
            querySkuDetailsAsync(Collections.singletonList(payInfo.getProductId()), type, new IxriZaPayment.ProductCallback() {
                @Override
                public void onComplete(boolean success, List<ProductInfo> productInfoList) {
                    if (success) {
                        // Looks the product up again after the query has added it to the cache; if
                        // the store returned other SKUs but not this one, no purchase is launched.
                        SkuDetails skuDetails = querySkeDetailFromLocalCache(payInfo.getProductId(), type);
                        if (skuDetails != null) {
                            launchPay(skuDetails);
                        }
                    } else {
                        if (purchaseCallback != null) {
                            // Store lookup failed for this product, so the caller gets result code
                            // 1 after a fatal report.
                            BillingReporter.reportFatal(payInfo.getProductType(), payInfo.getProductId(), "", -1, "", null, "getProductInfoFailed");
                            purchaseCallback.onComplete(1);
                        }
                    }
                }
            }, 1, false);
        } else {
            launchPay(skuDetails);
        }
    }


    private void fillPayInfo(PayInfo payInfo, SkuDetails skuDetails) {
        if (payInfo != null) {
            // Micros are divided by one million, so 4990000 micros becomes the string "4.99".
            payInfo.setPaidAmount(String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0));
            payInfo.setPaidCurrency(skuDetails.getPriceCurrencyCode());
        }
    }

    @Override
    BaseConsumeFlow<Purchase> createConsumeFlow() {
        // Passes the shared billingClient, which is null until init has run.
        return new GoogleConsumeFlow(this, billingClient);
    }

    @Override
    BaseRestoreFlow<Purchase> createRestoreFlow(PayInfo payInfo, boolean launchPay) {
        return new GoogleRestoreFlow(this, payInfo, launchPay, billingClient);
    }

    /**
     * 在商店初始化的时候就连接
     */
    @Override
    protected final void init(final Activity activity, PurchaseCallbackProxy proxy) {
        super.init(activity, proxy);
        // Builds the client with pending purchases enabled and this class as listener, so every
        // purchase result arrives in onPurchasesUpdated.
        activityRef = new WeakReference<>(activity);
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(stateListener);
        // Watches every activity in the application but reacts only to the billing library's
        // ProxyBillingActivity.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Once the store's purchase screen is showing, the loading dialog is hidden after
                // a 500 ms delay posted on that activity's window.
                if (ProxyBillingActivity.class.getName().equals(activity.getClass().getName())) {
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                        }
                    }, 500);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Tells the caller that the store's purchase screen has closed by sending result
                // code 1000.
                if (ProxyBillingActivity.class.getName().equals(activity.getClass().getName())) {
                    purchaseCallback.onComplete(1000);
                }
            }
        });
    }


    /**
     * 断线后按递增的延迟自动重新连接
     */
    BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult result) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                isConnected = true;
                // A success lowers the retry count by one, so the next disconnect waits one STEP
                // less than the previous one did.
                connectionRetryCount--;
            } else {
                // A failed setup is only reported; nothing here starts another connection attempt.
                BillingReporter.reportFatal(0, "", "", result.getResponseCode(), "", null, "googleConnectFailed");
            }
            if (purchaseCallback != null) {
                // onInit is called whether or not setup succeeded, so it signals that setup has
                // ended, not that the client is connected.
                purchaseCallback.onInit();
            }
            LogUtil.e("onBillingSetupFinished", "code:" + result.getResponseCode());
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogUtil.e("google", Thread.currentThread().getName());
            isConnected = false;
            // Caps the count at 3, so delays grow 10 s, 20 s, 30 s and then stay at 30 s.
            if (connectionRetryCount < 3) {
                connectionRetryCount++;
            }
            try {
                // The reconnect is posted to the main handler; if posting throws, the error is
                // reported and no retry is scheduled.
                BillingManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.startConnection(stateListener);
                    }
                }, connectionRetryCount * STEP);
            } catch (Throwable e) {
                BillingReporter.reportError(e);
            }
        }
    };

    final SkuDetails querySkeDetailFromLocalCache(String productId, String type) {
        // INAPP searches skuDetailsList and every other type searches skuSubsList; it returns the
        // first SKU that matches, or null if the cache is empty or has no match.
        if (TextUtils.equals(type, SkuType.INAPP)) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (productId.equals(skuDetails.getSku())) {
                        return skuDetails;
                    }
                }
            }
        } else {
            if (skuSubsList != null && skuSubsList.size() > 0) {
                for (SkuDetails skuDetails : skuSubsList) {
                    if (productId.equals(skuDetails.getSku())) {
                        return skuDetails;
                    }
                }
            }
        }
        return null;
    }

    final void launchPay(SkuDetails skuDetails) {
        PayInfo payInfo = null;
        // Takes the PayInfo stored by doPurchase; without one, the flow is launched with only the
        // SkuDetails and no account or profile ids.
        if (payInfoList != null && !payInfoList.isEmpty()) {
            payInfo = payInfoList.get(0);
        }
        // Amount and currency are written into PayInfo before launch so that later reports carry
        // the paid price.
        fillPayInfo(payInfo, skuDetails);
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        if (payInfo != null) {
            StringBuilder sb = new StringBuilder();
            // Builds zoneId:serverId:gameUid:roleId:goodsId:goodsAmount, for example
            // "1:2:3:4:5:6", which CryptUtil then encodes with the argument 64.
            sb.append(payInfo.getZoneId()).append(SEPARATOR);
            sb.append(payInfo.getServerId()).append(SEPARATOR);
            sb.append(payInfo.getGameUid()).append(SEPARATOR);
            sb.append(payInfo.getRoleId()).append(SEPARATOR);
            sb.append(payInfo.getGoodsId()).append(SEPARATOR);
            sb.append(payInfo.getGoodsAmount());
            String obfuscatedAccountId = CryptUtil.xorEncryptWithBase64(sb.toString(), 64);
            String orderSn = payInfo.getGameOrderSn();
            // The game order number is sent as profile id only when it is non-empty and at most 64
            // characters; otherwise an empty string is sent.
            boolean isOrderSnAvailable = !TextUtils.isEmpty(orderSn) && orderSn.length() <= 64;
            builder = builder.setObfuscatedAccountId(TextUtils.isEmpty(obfuscatedAccountId) ? "" : obfuscatedAccountId)
                    .setObfuscatedProfileId(isOrderSnAvailable ? orderSn : "");
        }
        BillingFlowParams billingFlowParams = builder.setSkuDetails(skuDetails).build();
        // If the activity is gone the flow is not launched and no callback is made here.
        if (activityRef.get() != null) {
            billingClient.launchBillingFlow(activityRef.get(), billingFlowParams);
        }
    }


    /**
     * retryCount counts attempts already made, and a failure retries while it is at most 1; cover
     * chooses between replacing the type's cache and appending to it.
     */
    final void querySkuDetailsAsync(final List<String> skuList, final String skuType, final IxriZaPayment.ProductCallback productCallback, final int retryCount, final boolean cover) {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // An OK response with an empty or null list counts as a failure and goes
                        // down the retry path.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            if (cover) {
                                if (TextUtils.equals(skuType, SkuType.INAPP)) {
                                    GoogleBillingFlow.this.skuDetailsList = skuDetailsList;
                                } else {
                                    GoogleBillingFlow.this.skuSubsList = skuDetailsList;
                                }
                            } else {
                                if (TextUtils.equals(skuType, SkuType.INAPP)) {
                                    if (GoogleBillingFlow.this.skuDetailsList == null) {
                                        GoogleBillingFlow.this.skuDetailsList = skuDetailsList;
                                    } else {
                                        GoogleBillingFlow.this.skuDetailsList.addAll(skuDetailsList);
                                    }
                                } else {
                                    if (GoogleBillingFlow.this.skuSubsList == null) {
                                        GoogleBillingFlow.this.skuSubsList = skuDetailsList;
                                    } else {
                                        GoogleBillingFlow.this.skuSubsList.addAll(skuDetailsList);
                                    }
                                }
                            }
                            // Notified after the cache is updated: doPurchase's cache miss reads it.
                            if (productCallback != null)
                                productCallback.onComplete(true, convert(skuDetailsList));
                        } else {
                            // Starting from 0 this gives attempts 0, 1 and 2 and then reports
                            // failure; starting from 1 it gives attempts 1 and 2.
                            if (retryCount > 1) {
                                productCallback.onComplete(false, null);
                            } else {
                                querySkuDetailsAsync(skuList, skuType, productCallback, retryCount + 1, cover);
                            }
                        }
                    }
                });
    }

    final List<ProductInfo> convert(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return null;
        }
        int size = skuDetailsList.size();
        List<ProductInfo> productList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            SkuDetails skuDetail = skuDetailsList.get(i);
            // Micros become a two-decimal English-locale string, so 1990000 becomes "1.99" with a
            // dot regardless of device locale.
            double priceDouble = skuDetail.getPriceAmountMicros() / 1000000.0;
            String currency = skuDetail.getPriceCurrencyCode();
            String formatPrice = skuDetail.getPrice();
            // localCurrency carries the store's formatted price text, while price carries the
            // plain number.
            String localCurrency = formatPrice;
            String price = String.format(Locale.ENGLISH, "%.2f", priceDouble);
            String id = skuDetail.getSku();
            String title = skuDetail.getTitle();
            // Maps the store type back to the SDK's product type: 0 for in-app, 1 for everything
            // else.
            int type = TextUtils.equals(skuDetail.getType(), SkuType.INAPP) ? 0 : 1;

            ProductInfo product = new ProductInfo(currency, localCurrency, price, id, title, type);
            productList.add(product);
        }
        return productList;
    }

    /**
     * Sends one channelpayresult event per wrapped purchase, built from its matched PayInfo.
     */
    private void report(int resultCode, List<BasePurchaseWrapper<Purchase>> list) {
        if (list != null && list.size() > 0) {
            for (BasePurchaseWrapper<Purchase> wrapper : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("paychannel", wrapper.getPayInfo().getPayChannel());//支付渠道
                map.put("gameorderid", wrapper.getPayInfo().getGameOrderSn());  //游戏订单号
                map.put("transactionsn", wrapper.getOrderId());     //渠道订单号
                map.put("goodid", wrapper.getPayInfo().getGoodsId()); //游戏商品id
                map.put("goodamount", wrapper.getPayInfo().getGoodsAmount()); //游戏商品数量
                map.put("productid", wrapper.getPayInfo().getProductId());      //商品id
                map.put("paidamount", wrapper.getPayInfo().getPaidAmount()); //支付金额
                // The raw BillingClient response code is mapped through GoogleResultMapper; codes
                // not in its table give an empty string.
                map.put("result", GoogleResultMapper.getResult(resultCode)); //结果
                BillingReporter.reportKafka("channelpayresult", map, wrapper.getPayInfo());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtil.e("onPurchasesUpdated" + billingResult.getResponseCode(), Thread.currentThread().getName());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The caller gets code 0 before validation starts, so success here means the store
            // accepted the purchase.
            if (purchaseCallback != null) purchaseCallback.onComplete(0);
            PayInfo originPayInfo = null;
            if (payInfoList != null && !payInfoList.isEmpty()) {
                originPayInfo = payInfoList.get(0);
            }
            if (originPayInfo != null) {
                // Each returned purchase is matched to the pending PayInfo by SKU and tagged with
                // the pending product type.
                List<BasePurchaseWrapper<Purchase>> list = GooglePurchaseWrapper.convert(purchases, payInfoList, originPayInfo.getProductType());
                report(billingResult.getResponseCode(), list);
                // Validation runs on the wrapped purchases; payInfoList is then cleared so a
                // later, unrelated update cannot reuse this PayInfo.
                createValidateFlow(null).validate(list, originPayInfo, false);
                payInfoList = null;
            }
        } else {
            // With no caller to notify, the pending PayInfo is dropped and nothing is reported.
            if (purchaseCallback == null) {
                payInfoList = null;
                return;
            }
            PayInfo originPayInfo = null;
            if (payInfoList != null && !payInfoList.isEmpty()) {
                originPayInfo = payInfoList.get(0);
            }
            // A cancellation is only logged; every other error is also reported per purchase and
            // as a fatal platformError.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                log(billingResult);
            } else {
                //besides ok, if the user did not cancel, then create the purchase data
                if (originPayInfo != null) {
                    List<BasePurchaseWrapper<Purchase>> list = GooglePurchaseWrapper.convert(purchases, payInfoList, originPayInfo.getProductType());
                    report(billingResult.getResponseCode(), list);
                    BillingReporter.reportFatal(originPayInfo.getProductType(), originPayInfo.getProductId(), "", billingResult.getResponseCode(), "", null, "platformError");
                }
            }
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    purchaseCallback.onComplete(4);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // An owned item goes to the restore flow with launchPay true instead of a
                    // result code, so the restore flow decides what the caller gets.
                    submitRestoreFlow(createRestoreFlow(originPayInfo, true));
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    purchaseCallback.onComplete(2);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    purchaseCallback.onComplete(6);
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    purchaseCallback.onComplete(7);
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    purchaseCallback.onComplete(1);
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    purchaseCallback.onComplete(3);
                    break;
                default:
                    purchaseCallback.onComplete(5);
                    break;
            }
            // Cleared after every non-OK answer so the next purchase starts with no stale PayInfo.
            payInfoList = null;
        }
    }

    private void log(BillingResult billingResult) {
        // Logs the response code and debug message; concatenating with "" turns a null debug
        // message into the text "null".
        Map<String, String> params = new HashMap<>(2);
        params.put("errCode", billingResult.getResponseCode() + "");
        params.put("msg", billingResult.getDebugMessage() + "");
        IxriZaLogger.logInfo("billing", params);
        LogUtil.e("google-billing-code:" + billingResult.getResponseCode());
    }
}
