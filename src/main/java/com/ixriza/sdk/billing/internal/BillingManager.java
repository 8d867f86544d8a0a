/*
 * Process-wide entry point that routes purchases, subscriptions, product queries and restores to
 * channel billing flows. init runs only once. It builds each flow by reflection from the
 * channel-to-class map, gives it the activity and a PurchaseCallbackProxy, and sets up the cache
 * and an activity lifecycle observer. purchase and subscribe pick the flow whose class name
 * matches the PayInfo's channel, and requests with no match or bad data are reported as fatal.
 * Restores start when the game-online event arrives and again each time the app returns from the
 * background after that event.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.api.BillingApi;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BillingManager {

    /**
     * Maps a channel id to the fully qualified class name that init instantiates and that purchase
     * compares against flow class names; only channel 2 is registered.
     */
    private static final SparseArray<String> channels = new SparseArray<>(1);  //渠道id和渠道对应支付类的映射关系表
    private static int defaultPayChannel = 2;  //默认的支付渠道
    /**
     * Bound to the main looper, so anything posted through getMainHandler runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BizInfoCallback> bizInfoCallbackList = new ArrayList<>(5);
    private final List<BaseBillingFlow> billingFlowList = new ArrayList<>();
    private WeakReference<Activity> activityRef;  //弱引用的Activity，防止内存泄漏
    private volatile IxriZaPayment.PurchaseCallback purchaseCallback;
    private volatile boolean isInit;  //是否初始化完成
    private boolean isReview;
    /**
     * Set by the game-online event and never cleared in this class; lifecycle-driven restores are
     * skipped until it is true.
     */
    private boolean isOnline;

    static {
        channels.put(2, "com.ixriza.sdk.billing.internal.GoogleBillingFlow");
    }

    private BillingManager() {
        // Registration happens when the singleton is first accessed, so the game-online event can
        // arrive even before init.
        EventBus.getDefault().register(this);
    }

    public static BillingManager getInstance() {
        return SingletonHolder.instance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOnline(GameOnlineEvent event) {
        isOnline = true;
        restoreTransaction();
    }

    public void setReview(boolean isReviewFlag){
        isReview = isReviewFlag;
    }

    public boolean isReview(){
        return isReview;
    }

    public void restoreTransaction() {
        // Only flows that init built are visited, so before init this loop does nothing.
        for (BaseBillingFlow flow : billingFlowList) {
            flow.doRestoreTransaction();
        }
    }

    /**
     * Being synchronized, together with the isInit check, makes concurrent calls build the flows
     * once. Later calls ignore their arguments, the callback included.
     */
    public synchronized void init(int defaultChannel, Activity activity, final IxriZaPayment.PurchaseCallback callback) {

        if (isInit) {
            return;
        }

        defaultPayChannel = defaultChannel;
        purchaseCallback = callback;

        activityRef = new WeakReference<>(activity);

        ErrorMessages.setApplication(activity.getApplication());

        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleObserver());

        // 用applicationContext，防止Activity内存泄漏
        CacheManager.getInstance().init(activity.getApplicationContext());

        //通过反射创建支付类（所有支付渠道支付类都继承BaseBillingFlow）
        for (int i = 0; i < channels.size(); i++) {
            String channelClass = channels.valueAt(i);
            try {
                // The class needs a public no-arg constructor. A class that fails to load or
                // construct is skipped with its stack trace printed, which leaves fewer flows.
                BaseBillingFlow baseBillingFlow = (BaseBillingFlow) Class.forName(channelClass).newInstance();
                billingFlowList.add(baseBillingFlow);
                // The flow is added before its init call, so it stays in the list even if that
                // call throws.
                baseBillingFlow.init(activity, new PurchaseCallbackProxy(callback, baseBillingFlow));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        //标志位置位
        isInit = true;
    }

    public static int getDefaultPayChannel() {
        return defaultPayChannel;
    }

    public void requestProductList(List<String> productList, IxriZaPayment.ProductCallback callback) {
        try {
            // The try wraps the whole loop, so an exception from one flow skips every flow after
            // it.
            for (BaseBillingFlow baseBillingFlow : billingFlowList) {
                baseBillingFlow.requestProductList(productList, callback);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void requestSubscriptionList(List<String> productList, IxriZaPayment.ProductCallback callback) {
        try {
            for (BaseBillingFlow baseBillingFlow : billingFlowList) {
                baseBillingFlow.requestSubscriptionList(productList, callback);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    public void purchase(PayInfo payInfo) {
        // safePayInfo is used only for lookup and reporting. The flow still receives the original
        // payInfo, which may be null; the flow's own check answers null with result code 1.
        PayInfo safePayInfo = payInfo == null ? PayInfo.empty() : payInfo;
        String billingFlowClazz = channels.get(safePayInfo.getPayChannel());
        boolean isBuyReported = false;  //是否找到对应的支付流程
        if (!TextUtils.isEmpty(billingFlowClazz)) {
            for (BaseBillingFlow flow : billingFlowList) {
                if (flow.getClass().getName().equals(billingFlowClazz)) {
                    isBuyReported = true;
                    flow.purchase(payInfo);
                    break;
                }
            }
        }

        // Example: a PayInfo whose channel matches a flow but which fails isValid is both handed
        // to that flow and reported as orderInfoError. The code 3 callback fires only in the BETA
        // environment.
        if (!isBuyReported || !safePayInfo.isValid()) {
            BillingReporter.reportFatal(0, safePayInfo.getProductId(), "", -1, GsonUtil.toJsonStr(payInfo), null,"orderInfoError");
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                purchaseCallback.onComplete(3, ErrorMessages.getErrorMessage(3));
            }
        }
    }

    public void subscribe(PayInfo payInfo) {
        PayInfo safePayInfo = payInfo == null ? PayInfo.empty() : payInfo;
        String billingFlowClazz = channels.get(safePayInfo.getPayChannel());
        boolean isBuyReported = false;  //是否找到对应的支付流程
        if (!TextUtils.isEmpty(billingFlowClazz)) {
            for (BaseBillingFlow flow : billingFlowList) {
                if (flow.getClass().getName().equals(billingFlowClazz)) {
                    isBuyReported = true;
                    flow.subscribe(payInfo);
                    break;
                }
            }
        }
        // Unlike purchase, this checks only for a null PayInfo, not isValid.
        if (!isBuyReported || payInfo == null) {
            BillingReporter.reportFatal(1, safePayInfo.getProductId(), "", -1, GsonUtil.toJsonStr(payInfo), null,"orderInfoError");
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                purchaseCallback.onComplete(3, ErrorMessages.getErrorMessage(3));
            }
        }
    }



    public void getSubscriptionStatus(String productId) {
        for (BaseBillingFlow flow : billingFlowList) {
            flow.getSubscriptionStatus(productId);
        }
    }

    public void querySubs(List<String> events, int channel, IxriZaPayment.SubscriptionsCallback callback) {
        BillingApi.getInstance().querySubscriptions(events, channel, callback);
    }

    public void requestBizInfo() {
        // purchaseCallback stays null until init runs, hence the check.
        if (purchaseCallback != null) {
            purchaseCallback.requestBizInfo();
        }
    }

    public void addBizInfoCallback(BizInfoCallback callback) {
        // There is only one instance, so this locks the same monitor that synchronized init uses.
        synchronized (SingletonHolder.instance) {
            this.bizInfoCallbackList.add(callback);
        }
    }

    public void onBizInfoResponse(String bizInfo) {
        synchronized (SingletonHolder.instance) {
            // Each waiting callback receives the response once and is removed, so a later response
            // reaches only callbacks added after this one.
            Iterator<BizInfoCallback> it = this.bizInfoCallbackList.iterator();
            while (it.hasNext()) {
                BizInfoCallback callback = it.next();
                callback.onBizInfoResponse(bizInfo);
                it.remove();
            }
        }
    }

    private static class SingletonHolder {
        private static final BillingManager instance = new BillingManager();
    }

    private class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
        /**
         * Set when init creates the observer; afterwards it holds the background state seen at the
         * last stop or resume.
         */
        private boolean wasInBackground = IxriZaCore.isAppRunningOnBackground();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Example: the app goes to the background and onActivityStopped sets the flag to true.
            // On return, the resume sees the move from background to foreground and restores if
            // the game is online, then refreshes the flag.
            if (wasInBackground && !IxriZaCore.isAppRunningOnBackground()) {
                // 请求补单
                if (isOnline) {
                    restoreTransaction();
                }
            }
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    interface BizInfoCallback {
        void onBizInfoResponse(String bizInfo);
    }
}
