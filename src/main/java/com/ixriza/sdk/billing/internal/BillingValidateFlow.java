/*
 * Checks a batch of purchases with the server before they are consumed, and gives one combined
 * result once every check has finished. validate starts one Rx chain per wrapper. requestValidate
 * builds each request, the response goes to ResultConsumer or ErrorConsumer, and these either hand
 * the purchase to a consume flow or record a failure code through notifyComplete. taskCount and
 * resultList are shared by all chains. When the last task reports, notifyComplete posts the
 * all-success flag to the main handler and, if a restore flow exists, calls processNext. With an
 * empty list and launchPay set, it either posts a failure runnable or starts a purchase directly.
 */
package com.ixriza.sdk.billing.internal;

import android.text.TextUtils;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.api.BillingApi;
import com.ixriza.sdk.billing.internal.api.RetryWhenHandler;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.BillingHttpResult;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.GsonUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 购买验证流程
 */
final class BillingValidateFlow<T> {
    /**
     * Holds one code per finished task. notifyComplete treats 0 as success and any other value as
     * failure; the failure paths in this class record 100.
     */
    List<Integer> resultList = new ArrayList<>();
    PayInfo currentPayInfo;
    protected BaseBillingFlow<T> billingFlow;
    protected BaseRestoreFlow<T> restoreFlow;
    private boolean launchPay;
    /**
     * Holds the number of tasks still open. It is reset to the list size on each non-empty
     * validate call and drops by one on each notifyComplete.
     */
    private AtomicInteger taskCount;

    BillingValidateFlow(BaseBillingFlow<T> billingFlow, BaseRestoreFlow<T> restoreFlow) {
        this.billingFlow = billingFlow;
        this.restoreFlow = restoreFlow;
    }

    // 二次确认, 上传凭证到服务端, 服务端校验通过后，执行消耗流程
    void validate(List<BasePurchaseWrapper<T>> wrappers, PayInfo currentPayInfo, boolean launchPay) {
        // Both fields are stored before any chain starts, because notifyComplete reads launchPay
        // when the last task reports.
        this.launchPay = launchPay;
        this.currentPayInfo = currentPayInfo;
        if (wrappers != null && wrappers.size() > 0) {
            // The counter is set before the loop, so it already holds the full count when any
            // chain calls notifyComplete.
            this.taskCount = new AtomicInteger(wrappers.size());
            for (BasePurchaseWrapper<T> purchaseWrapper : wrappers) {
                // Each wrapper gets its own chain: the request goes through ValidateTimeoutMapper
                // and RetryWhenHandler, and RxUtil.io_main() switches threads before a result or
                // error consumer receives it.
                requestValidate(purchaseWrapper)
                        .flatMap(new ValidateTimeoutMapper(this))
                        .retryWhen(new RetryWhenHandler())
                        .compose(RxUtil.io_main())
                        .subscribe(new ResultConsumer(purchaseWrapper, launchPay), new ErrorConsumer(purchaseWrapper));
            }
        } else if (launchPay) {
            // 列表为空且需要发起支付
            if (currentPayInfo != null && currentPayInfo.getProductType() == 1) {
                // Product type 1 with nothing to validate posts ValidateFailRunnable to the main
                // handler; any other type, or a null currentPayInfo, goes straight to purchase.
                BillingManager.getInstance().getMainHandler().post(new ValidateFailRunnable(this));
            } else {
                billingFlow.purchase(currentPayInfo);
            }
        }
    }

    /**
     * 云端验证
     *
     * @return 云端验证结果
     */
    private Observable<SdkHttpResult> requestValidate(final BasePurchaseWrapper<T> purchaseWrapper) {
        Observable<SdkHttpResult> validateObservable;
        // This is an identity check against the PayInfo.empty() sentinel, not an equals check; a
        // wrapper holding the sentinel takes the cache lookup branch.
        if (purchaseWrapper.getPayInfo() != PayInfo.empty()) {
            // The order id is saved through CacheSaveMapper on an io thread without waiting; the
            // validation request is built without waiting for that save to finish.
            Observable
                    .just(purchaseWrapper.getOrderId())
                    .map(new CacheSaveMapper(this, purchaseWrapper))
                    .subscribeOn(Schedulers.io())
                    .subscribe();
            // The current user is fetched only when it is missing, since fillCurUser can block for
            // up to one second.
            if (TextUtils.isEmpty(purchaseWrapper.getPayInfo().getCurUser())) {
                fillCurUser(purchaseWrapper.getPayInfo());
            }
            validateObservable = BillingApi.getInstance().validatePurchase(purchaseWrapper,
                    purchaseWrapper.getPayInfo(), billingFlow.getPaySdkVersion(),
                    purchaseWrapper.getProductType());
        } else {
            // The pay info is rebuilt from the cached JSON for this order id. If lookup or parsing
            // gives null, the empty sentinel is used, so later steps always get a non-null object.
            PayInfo payInfo = GsonUtil.fromJsonStr(CacheManager.getInstance().query(purchaseWrapper.getOrderId()),
                    PayInfo.class);
            if (payInfo == null) {
                payInfo = PayInfo.empty();
            }
            fillCurUser(payInfo);
            validateObservable = BillingApi.getInstance().validatePurchase(purchaseWrapper, payInfo,
                    billingFlow.getPaySdkVersion(), purchaseWrapper.getProductType());
        }
        return validateObservable;
    }

    /**
     * The callback holding the latch is registered before requestBizInfo, so an immediate answer
     * is not missed. The thread then blocks for at most 1000 ms and continues with whatever
     * payInfo holds at that point. An interrupt is reported, not rethrown.
     */
    private void fillCurUser(PayInfo payInfo) {
        long startTime = System.currentTimeMillis();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        BillingManager.getInstance().addBizInfoCallback(new CurUserCallback(this, payInfo, countDownLatch));
        BillingManager.getInstance().requestBizInfo();
        try {
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            BillingReporter.reportInfo(e);
        }

        reportBizInfoCost(payInfo, startTime);
    }

    private void reportBizInfoCost(PayInfo payInfo, long startTime) {
        try {
            // For example, a start of 1000 and a current time of 1350 give a cost of 350 ms, which
            // is reported together with bizInfo and curUser.
            long cost = System.currentTimeMillis() - startTime;
            LogUtil.e("bizInfo cost:" + cost);
            Map<String, Object> params = new HashMap<>(5);
            params.put("cost", cost);
            params.put("bizInfo", payInfo.getBizInfo());
            params.put("curUser", payInfo.getCurUser());
            BillingReporter.reportInfo("bizInfoCost", params);
        } catch (Throwable e) {
            //ignore
        }
    }

    final void doConsumeFlow(BaseConsumeFlow<T> consumeFlow,
                             BasePurchaseWrapper<T> purchaseWrapper, int retryCount, boolean launchPay) {
        // The product type comes from the wrapper. The retry count, this flow, the consume flow
        // and launchPay are handed to ConsumeRetryCallback.
        consumeFlow.consume(purchaseWrapper, purchaseWrapper.getProductType(),
                new ConsumeRetryCallback(this, purchaseWrapper, retryCount, consumeFlow, launchPay));
    }

    /**
     * This method is synchronized because several chains report here; adding a result and
     * decrementing the counter must happen together. For example, 3 wrappers reporting 0, 100 and
     * 0 bring remaining to 0 on the third call, and allSuccess is false.
     */
    final synchronized void notifyComplete(int result) {
        resultList.add(result);
        int remainingCount = taskCount.decrementAndGet();
        LogUtil.e("remaining:" + remainingCount);
        if (remainingCount <= 0) {
            if (billingFlow.purchaseCallback != null && launchPay) {
                boolean allSuccess = true;
                for (Integer aResult : resultList) {
                    if (aResult != 0) {
                        allSuccess = false;
                        break;
                    }
                }
                callbackOnUiThread(allSuccess);
            }

            //继续正常订单处理流程
            if (restoreFlow != null) {
                // The next order is processed only when a restore flow exists; this does not
                // depend on whether the purchase callback was sent.
                billingFlow.processNext();
            }
        }
    }

    private void callbackOnUiThread(boolean allSuccess) {
        // The result is posted to the main handler so the purchase callback runs on the UI thread.
        BillingManager.getInstance().getMainHandler().post(new PurchaseResultNotifier(this, allSuccess));
    }

    /***************************  Rx相关代码  ************************/
    private class ResultConsumer implements Consumer<SdkHttpResult> {
        private BasePurchaseWrapper<T> wrapper;
        private boolean launchPay;

        private ResultConsumer(BasePurchaseWrapper<T> wrapper, boolean launchPay) {
            this.wrapper = wrapper;
            this.launchPay = launchPay;
        }

        @Override
        public void accept(SdkHttpResult result) throws Exception {
            if (result.isSuccess()) {
                // String.valueOf turns a null rspData into the text "null", not "", so the isEmpty
                // check does not catch it and the text is decoded and parsed.
                String encodeRspData = String.valueOf(result.getRspData());
                String rspData = TextUtils.isEmpty(encodeRspData) ? "" :
                        URLDecoder.decode(encodeRspData, "UTF-8");
                BillingHttpResult billingHttpResult = GsonUtil.fromJsonStr(rspData, BillingHttpResult.class);
                if (billingHttpResult == null) {
                    //验证失败
                    notifyComplete(100);
                    BillingReporter.reportInfo(new Throwable("Validate Failed: BillingHttpResult is null"));
                    return;
                }
                int status = billingHttpResult.getStatus();
                // Statuses 1, 2 and 4 go on to consumption, and only status 1 reports a payment
                // amount. Status 3 is reported as verifyTimeout, and every other status counts as
                // failure 100.
                switch (status) {
                    case 1:
                    case 2:
                    case 4:
                        if (billingHttpResult.getStatus() == 1) {
                            PayInfo payInfo = wrapper.getPayInfo();
                            BillingReporter.reportPay(payInfo != null ? payInfo.getGoodsAmount() : "");
                        }
                        //订单准备消耗
                        BaseConsumeFlow<T> consumeFlow = billingFlow.createConsumeFlow();
                        // notifyComplete is not called on this path, so the task stays counted
                        // until a later step calls it.
                        doConsumeFlow(consumeFlow, wrapper, 0, launchPay);
                        break;
                    case 3:
                        // No details are attached to the timeout report, so an empty immutable map
                        // is sent.
                        Map<String, Object> params = Collections.<String, Object>emptyMap();
                        BillingReporter.reportInfo("verifyTimeout", params);
                        notifyComplete(100);
                        break;
                    default:
                        notifyComplete(100);
                        break;
                }
            } else {
                //验证失败
                BillingReporter.reportInfo(new Throwable("Validate Failed: BillingHttpResult is null or response failed"));
                notifyComplete(100);
            }
        }
    }

    private class ErrorConsumer implements Consumer<Throwable> {
        private BasePurchaseWrapper<T> wrapper;

        public ErrorConsumer(BasePurchaseWrapper<T> wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void accept(Throwable throwable) throws Exception {
            // An error that reaches this point, after RetryWhenHandler, counts as failure 100
            // before the fatal report is sent under the tag "serverApiError".
            notifyComplete(100);
            BillingReporter.reportFatal(wrapper.getProductType(), "", "", -1,
                    "", throwable, "serverApiError");
        }
    }
}
