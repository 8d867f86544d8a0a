/*
 * Payment interface that hands game orders or the store view to the pay-module singleton. A null
 * activity returns before any work is done, so the result callback is never called in that case.
 * NoClassDefFoundError prints its stack trace, and other throwables are logged.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.pay.PayResultCallback;
import com.ixriza.sdk.callback.pay.bean.PayOrderInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.pay.base.PayManager;

/**
 * 支付相关接口
 */
public class IxriZaPay {
    /**
     * 进入支付流程，属于SDK内部支付流程。
     *
     * @param activity     当前的activity
     * @param goodId     游戏内商品ID
     * @param goodName   游戏内商品名称
     * @param amount     游戏内商品金额
     * @param currency   游戏内商品货币类型
     * @param callback   支付结果回调
     */
    public static void pay(Activity activity, int goodId, String goodName, float amount, String currency, PayResultCallback callback) {
        if (activity == null) {
            return;
        }
        try {
            // The order holds only the four game values. The callback is not stored here; it goes
            // to the pay dialog along with the order.
            PayOrderInfo payOrderInfo = new PayOrderInfo();
            payOrderInfo.setGoodId(goodId);
            payOrderInfo.setGoodName(goodName);
            payOrderInfo.setAmount(amount);
            payOrderInfo.setCurrency(currency);
            // If building the order or showing the dialog throws, the error is caught below and
            // the callback is not called from this method.
            PayManager.getInstance().showPayDialog(activity, payOrderInfo, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 显示商城，属于SDK内部支付流程。
     */
    public static void h5Pay(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // The store path takes no order or callback, so any result is handled inside the pay
            // module.
            PayManager.getInstance().payH5(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
