/*
 * Base class for one payment channel's purchases and restores. purchase and subscribe check the
 * PayInfo, set the product type and user, then hand off to the channel's doPurchase. Restores go
 * through a one-slot queue guarded by a single lock. processRestore peeks at the head flow and
 * runs it. It then either waits until processNext signals that validation finished or reports
 * cached orders, and only then removes the flow. notifyRestore wakes processRestore when it was
 * waiting on an empty queue.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class BaseBillingFlow<T> implements Loading {

    protected PurchaseCallbackProxy purchaseCallback;
    /**
     * Holds at most one restore flow. processRestore peeks rather than takes, so the running flow
     * keeps the slot until its poll, and no second flow fits in until then.
     */
    BlockingQueue<BaseRestoreFlow<T>> restoreQueue = new LinkedBlockingQueue<>(1);
    private WeakReference<Activity> activityRef;
    private Lock lock = new ReentrantLock();
    private Condition emptyCondition = lock.newCondition();
    /**
     * emptyCondition is signalled by notifyRestore. restoreCondition is signalled by processNext
     * once a flow that found unconsumed orders has finished validating.
     */
    private Condition restoreCondition = this.lock.newCondition();
    private SimpleProgressDialogHelper mSimpleProgressHelper = new SimpleProgressDialogHelper();

    public BaseBillingFlow() {
        // The restore worker is handed to the IO scheduler during construction, before init has
        // set purchaseCallback.
        startLoop();
    }

    private void startLoop() {
        ThreadPool.ioScheduler().execute(new RestoreLoop(this));
    }

    final void processRestore() throws InterruptedException {
        lock.lock();
        try {
            BaseRestoreFlow<T> restoreFlow = restoreQueue.peek();
            LogUtil.e("补单队列开始执行:" + restoreQueue.size());
            if (restoreFlow == null) {
                // await releases the lock while it waits, which lets notifyRestore take the lock
                // and signal. The method then returns without changing the queue.
                this.emptyCondition.await();
            } else {
                // execute returns true only when the channel reported at least one unconsumed
                // purchase; either way it has already started validation.
                boolean isNeedContinue = restoreFlow.execute();
                if (isNeedContinue) {
                    //有未消耗的订单，等待校验流程完成
                    LogUtil.e("等待补单流程完成。。。" + restoreQueue.size());
                    restoreCondition.await();
                } else {
                    //说明没有可上报的订单
                    this.reportCache();
                }
                // The flow is removed only after whichever branch ran has finished, which frees
                // the single slot.
                restoreQueue.poll();
                LogUtil.e("补单流程完成。。。" + restoreQueue.size());
            }
        } finally {
            lock.unlock();
        }
    }

    void purchase(PayInfo payInfo) {

        // A null PayInfo or an empty product id ends with result code 1, and no dialog is shown.
        if (payInfo == null || TextUtils.isEmpty(payInfo.getProductId())) {
            purchaseCallback.onComplete(1);
            return;
        }
        showDialog();
        // 0 marks a one-time purchase; subscribe sets 1 and otherwise follows the same path.
        payInfo.setProductType(0);
        payInfo.setUserId(AccountProvider.getUserId());
        // Set information about the user currently logged in to the app.
        payInfo.setCurUser(payInfo.getBizInfo());

        doPurchase(payInfo);
    }

    protected abstract void doPurchase(PayInfo payInfo);

    BillingValidateFlow<T> createValidateFlow(BaseRestoreFlow<T> restoreFlow) {
        return new BillingValidateFlow<T>(this, restoreFlow);
    }

    abstract BaseRestoreFlow<T> createRestoreFlow(PayInfo payInfo, boolean autoLaunchPurchase);

    abstract BaseConsumeFlow<T> createConsumeFlow();

    protected void init(Activity activity, PurchaseCallbackProxy callback) {
        activityRef = new WeakReference<>(activity);
        purchaseCallback = callback;
    }

    protected void saveCache(String orderId, String responseData) {
        CacheManager.getInstance().save(orderId, responseData);
    }

    protected void deleteCache(String orderId) {
        CacheManager.getInstance().delete(orderId);
    }

    private void reportCache() {
        CacheManager.getInstance().reportUnconsumedOrders();
    }

    abstract void requestProductList(List<String> productIds, IxriZaPayment.ProductCallback callback);

    abstract void requestSubscriptionList(List<String> productIds, IxriZaPayment.ProductCallback callback);

    void doRestoreTransaction() {
        // Each call starts a new named thread, so repeated restore requests each get their own
        // thread.
        Thread thread = ThreadPool.newNamedThread("restoreThread", new RestoreEnqueue(this));
        thread.start();
    }

    final void notifyRestore() {
        lock.lock();
        try {
            this.emptyCondition.signalAll();
            LogUtil.e("队列不为空，唤醒补单处理线程：" + restoreQueue.size());
        } finally {
            lock.unlock();
        }
    }

    void submitRestoreFlow(BaseRestoreFlow<T> payFlow) {
        ThreadPool.ioScheduler().execute(new RestoreSubmit(this, payFlow));
    }

    void processNext() {
        lock.lock();
        try {
            // signalAll must be called while holding the lock that owns the condition, which is
            // why the lock surrounds it.
            this.restoreCondition.signalAll();
        } catch (Exception e){

        } finally {
            lock.unlock();
        }
    }

    protected void subscribe(PayInfo payInfo) {
        if (payInfo == null || TextUtils.isEmpty(payInfo.getProductId())) {
            purchaseCallback.onComplete(1);
            return;
        }
        showDialog();
        payInfo.setProductType(1);
        payInfo.setUserId(AccountProvider.getUserId());
        // Set information about the user currently logged in to the app.
        payInfo.setCurUser(payInfo.getBizInfo());

        doPurchase(payInfo);
    }

    protected abstract void getSubscriptionStatus(String subsId);

    /**
     * 获取支付SDK版本号
     */
    protected abstract String getPaySdkVersion();

    @Override
    public void showDialog() {
    }

    @Override
    public void hideDialog() {
    }
}
