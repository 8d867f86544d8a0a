/*
 * Singleton client for the billing server. It builds an OkHttp client with 20-second timeouts and
 * user-agent, network-analysis, retry and URL interceptors, and exposes purchase validation,
 * subscription queries and report posting. validatePurchase fills a request map from the purchase
 * wrapper, pay info and SDK core state, and returns the Retrofit Observable for the caller to
 * subscribe to. reportToKafka and querySubscriptions instead hand a generator and observer pair to
 * IxriZaHttp. The instance is created on the first getInstance call, and the SDK core application
 * must exist by then.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.BasePurchaseWrapper;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkHttpUtil;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BillingApi {

    static String DEBUG_HOST = "http://rechargedebug.billing.example";
    static String DEV_HOST = "http://iapdev.billing.example";
    static String BETA_HOST = "https://iapbeta.billing.example";
    static String PROD_HOST = "https://iap.billing.example";

    /**
     * 20 * 1000 = 20000 ms, used for the connect, read and write timeouts alike.
     */
    private static final long TIMEOUT_MILLIS = 20 * 1000;
    private static final String PLATFORM_ID = "2";

    /**
     * Retrofit service built once in the constructor; QuerySubsGenerator reaches it through its
     * outer reference.
     */
    BillingApiService apiService;

    private BillingApi() {
        // This check runs inside the holder's static initializer. A failure reaches the caller as
        // ExceptionInInitializerError, and later getInstance calls fail with NoClassDefFoundError
        // instead of trying again.
        if (IxriZaCore.getApplication() == null) {
            throw new IllegalArgumentException("需要在SDK初始化完成后调用");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        builder.addInterceptor(new UserAgentInterceptor());
        builder.addInterceptor(new NetworkAnalysisInterceptor());
        // Interceptors run in the order added, so each retry passes through ReviewUrlInterceptor
        // and the rest of the chain again.
        builder.addInterceptor(new RetryInterceptor());
        builder.addInterceptor(new ReviewUrlInterceptor());

        apiService = ApiServiceFactory.createBillingService(builder.build());
    }

    /**
     * Class initialization of the holder builds the instance once, on the first call, even when
     * several threads call at the same time.
     */
    public static BillingApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 服务器参与订单验证，收据校验，查询订单状态
     */
    public <T> Observable<SdkHttpResult> validatePurchase(BasePurchaseWrapper<T> purchasedWrapper, PayInfo payInfo,
                                                          String paySdkVersion, int productType) {
        // Every request sends the same key set. Subscriptions add two keys further down.
        Map<String, Object> params = new HashMap<>();

        // A null pay info becomes PayInfo.empty() so the getters below can be called. The purchase
        // wrapper is used directly and must not be null.
        if (payInfo == null) {
            payInfo = PayInfo.empty();
        }

        // String fields go through emptyIfNull so a missing value is sent as ""; the other
        // getters' values are put as returned.
        params.put("transactionSn", emptyIfNull(purchasedWrapper.getOrderId()));
        params.put("gameOrderSn", emptyIfNull(payInfo.getGameOrderSn()));
        params.put("zoneId", payInfo.getZoneId());
        params.put("serverId", payInfo.getServerId());
        params.put("gameUid", emptyIfNull(payInfo.getGameUid()));
        params.put("level", payInfo.getLevel());
        params.put("vipLevel", payInfo.getVipLevel());
        params.put("pushId", payInfo.getPushId());
        params.put("roleId", payInfo.getRoleId());
        params.put("goodsId", payInfo.getGoodsId());
        // Missing currencies default to USD, both here and for paidCurrency.
        params.put("goodsCurrency", defaultIfEmpty(payInfo.getGoodsCurrency(), "USD"));
        params.put("goodsQuantity", payInfo.getGoodsQuantity());
        params.put("goodsDetail", emptyIfNull(payInfo.getGoodsDetail()));
        params.put("goodsAmount", emptyIfNull(payInfo.getGoodsAmount()));
        params.put("productId", emptyIfNull(purchasedWrapper.getProductId()));
        params.put("productQuantity", payInfo.getProductQuantity());
        params.put("paidAmount", emptyIfNull(payInfo.getPaidAmount()));
        params.put("paidCurrency", defaultIfEmpty(payInfo.getPaidCurrency(), "USD"));
        params.put("orderCreated", payInfo.getOrderCreated());
        params.put("payChannel", payInfo.getPayChannel());
        params.put("bizInfo", emptyIfNull(payInfo.getBizInfo()));
        params.put("curUser", emptyIfNull(payInfo.getCurUser()));
        params.put("extensionInfo", emptyIfNull(payInfo.getExtensionInfo()));

        // receiptData is a JSON string nested in the body, shaped like {"order": base64 of the
        // receipt, "signature": signature}.
        params.put("receiptData", buildReceiptBody(purchasedWrapper.getReceiptData(), purchasedWrapper.getSignature()));

        // Both this field and originalTransactionSn below are taken from constants or from the
        // wrapper, never from payInfo.
        params.put("platform", PLATFORM_ID);
        params.put("userId", emptyIfNull(AccountProvider.getUserId()));
        params.put("gameVersion", emptyIfNull(IxriZaCore.getGameVersion()));
        params.put("shopVersion", emptyIfNull(IxriZaCore.getAppVersion()));
        params.put("paySdkVersion", emptyIfNull(paySdkVersion));
        params.put("sdkVersion", emptyIfNull(IxriZaCore.getSdkVersion()));
        params.put("shopChannel", emptyIfNull(IxriZaCore.getGameChannel()));
        params.put("packageName", emptyIfNull(AppUtil.getPackageName(IxriZaCore.getApplicationContext())));
        params.put("deviceId", emptyIfNull(
                IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync()));

        // Product type 0 goes to iap/verify; any other value is treated as a subscription and goes
        // to iap/subscription.
        if (productType == 0) {
            // consumable item
            return apiService.requestValidate(RequestBodies.createReportBody(params));
        } else {
            // subscription
            params.put("originalTransactionSn", emptyIfNull(purchasedWrapper.getOrderId()));
            params.put("subscriptionType", 1);

            return apiService.requestValidateForSubs(RequestBodies.createReportBody(params));
        }
    }

    /**
     * Returns "" for null or "", and the input otherwise.
     */
    private String emptyIfNull(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    private String defaultIfEmpty(String str, String def) {
        return TextUtils.isEmpty(str) ? def : str;
    }

    /**
     * Missing receipt or signature values become "" instead of being left out, so both keys are
     * always present.
     */
    private String buildReceiptBody(String receiptData, String signature) {
        Map<String, Object> receiptBody = new HashMap<>();
        if (!TextUtils.isEmpty(receiptData)) {
            // getBytes uses the platform default charset, which is UTF-8 on Android, and NO_WRAP
            // keeps line breaks out of the encoded text.
            receiptBody.put("order", Base64.encodeToString(receiptData.getBytes(), Base64.NO_WRAP));
        } else {
            receiptBody.put("order", "");
        }
        if (!TextUtils.isEmpty(signature)) {
            receiptBody.put("signature", signature);
        } else {
            receiptBody.put("signature", "");
        }
        // Serialized here, so the outer body carries receiptData as a string rather than a nested
        // object.
        return SdkHttpUtil.mapToJsonStr(receiptBody);
    }

    /**
     * 上报计费得kafka日志
     */
    public void reportToKafka(final String optValue, final Map dataParam, final PayInfo payInfo,
                              final BillingReporter.Callback callback) {

        // Report requests run through IxriZaHttp with the report service, not this client's
        // interceptors.
        IAsyncObservableGenerator<KafkaReportHttpResultModel> generator = new ReportKafkaGenerator(this, optValue,
                dataParam, payInfo);

        // Debug is passed as false, and the callback may be null because ReportObserver checks it
        // before use.
        ReportObserver observer = new ReportObserver(this, false, callback);
        IxriZaHttp.execute(generator, observer);
    }

    /**
     * 查询订阅信息
     *
     * @param productIds 商品的ID数组
     * @param type       支付渠道
     * @param callback   回调
     */
    public void querySubscriptions(List<String> productIds, int type, IxriZaPayment.SubscriptionsCallback callback) {
        // Capacity 5 with load factor 1 holds the four entries without resizing.
        Map params = new HashMap(5, 1);
        params.put("userId", emptyIfNull(AccountProvider.getUserId()));
        String gamePlayerId = IxriZaCore.getGamePlayerId();
        params.put("gameUid", emptyIfNull(gamePlayerId));
        // Here productId carries the whole list, while validatePurchase sends a single product id
        // string.
        params.put("productId", productIds);
        params.put("payChannel", type);
        IAsyncObservableGenerator<SdkHttpResult> generator = new QuerySubsGenerator(this, params);
        SubscriptionsObserver observer = new SubscriptionsObserver(this, false, callback);
        IxriZaHttp.execute(generator, observer);
    }

    public void release() {
    }

    /**
     * INSTANCE is built the first time getInstance touches this class, which delays the
     * constructor's application check until then.
     */
    private static class InstanceHolder {
        private static final BillingApi INSTANCE = new BillingApi();
    }
}
