package com.ixriza.sdk.callback.pay;

import com.ixriza.sdk.callback.pay.bean.PayOrderInfo;

/**
 * The result of the SDK's own pay flow (IxriZaPay.pay), on the main thread.
 */
public interface PayResultCallback {
    /** The pay page confirmed the order as paid. */
    void onPaySuccess(PayOrderInfo orderInfo);

    /** The order was not paid: the pay page's status (-1 when it could not be reached) and a message. */
    void onPayFailed(int code, String msg);

    /** The user closed the pay dialog. */
    void onPayCancel();
}
