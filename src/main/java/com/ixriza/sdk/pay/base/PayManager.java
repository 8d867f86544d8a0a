/*
 * Runs a game order through the SDK's pay page in three steps: showPayDialog asks the user, pay
 * posts the order while a spinner shows, and the reply's status decides between onPaySuccess and
 * onPayFailed. Cancel and back both end in onPayCancel. payH5 is a separate path that only opens
 * the pay page in a browser for the current user. The callback may be null, and results are then
 * dropped.
 */
package com.ixriza.sdk.pay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.callback.pay.PayResultCallback;
import com.ixriza.sdk.callback.pay.bean.PayOrderInfo;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The SDK's own pay flow: a pay dialog for a game order, paid through the SDK's H5 pay page on the
 * "pay_web" host, and that page opened as the store.
 */
public class PayManager {
    /** The pay page's status of a paid order; any other status is unpaid. */
    private static final int STATUS_PAID = 1;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the order; Pay sends it to the pay page, Cancel or back ends with onPayCancel.
     */
    public void showPayDialog(final Activity activity, final PayOrderInfo orderInfo, final PayResultCallback callback) {
        // The order text fills ixriza_pay_order with name, amount and currency, in that order.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ixriza_pay_title)
                .setMessage(activity.getString(R.string.ixriza_pay_order,
                        orderInfo.getGoodName(), orderInfo.getAmount(), orderInfo.getCurrency()))
                .setPositiveButton(R.string.ixriza_pay_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pay(activity, orderInfo, callback);
                    }
                })
                .setNegativeButton(R.string.ixriza_pay_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel, unlike dismiss, fires the OnCancelListener below, so Cancel and
                        // back share one path.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Pay closes the dialog without cancel, so onPayCancel never follows a
                        // chosen Pay.
                        if (callback != null) {
                            callback.onPayCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the H5 pay page (the store) for the signed-in user in the browser.
     */
    public void payH5(Activity activity) {
        // The query adds appid, userid and lang to the pay_web base, for example
        // appid=10&userid=42&lang=en.
        Uri page = Uri.parse(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.PAY_WEB)).buildUpon()
                .appendQueryParameter("appid", IxriZaCore.getGameAppId())
                .appendQueryParameter("userid", AccountProvider.getUserId())
                .appendQueryParameter("lang", IxriZaCore.getGameLanguageStr())
                .build();
        // Throws ActivityNotFoundException when no app handles the link.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    private void pay(final Activity activity, final PayOrderInfo orderInfo, final PayResultCallback callback) {
        final SimpleProgressDialog progress = new SimpleProgressDialog(activity);
        // Shown before the request starts; both outcome handlers below dismiss it.
        progress.show();
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The page URL is whole, so the Retrofit base is only a placeholder.
                PayApiService api = IxriZaHttp.getApiService(
                        SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.SDK_COMMON), PayApiService.class);
                // The user id comes from AccountProvider when the request is built, not when the
                // dialog opened; the amount is sent as a string.
                Map<String, Object> order = new HashMap<>();
                order.put("userId", AccountProvider.getUserId());
                order.put("goodId", orderInfo.getGoodId());
                order.put("goodName", orderInfo.getGoodName());
                order.put("amount", String.valueOf(orderInfo.getAmount()));
                order.put("currency", orderInfo.getCurrency());
                return api.pay(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.PAY_WEB),
                        SdkRequestBodyFactory.createRequestBody(order));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) throws Exception {
                // Dismissed before the callback check, so the spinner goes away even when there is
                // no callback.
                progress.dismiss();
                // optInt gives 0 for a missing or non-numeric status, so {"status":1} succeeds
                // while {} fails as unpaid with status 0.
                int status = new JSONObject(data).optInt("status");
                if (callback == null) {
                    return;
                }
                if (status == STATUS_PAID) {
                    callback.onPaySuccess(orderInfo);
                } else {
                    // The raw status is passed on as the failure code.
                    callback.onPayFailed(status, activity.getString(R.string.ixriza_pay_unpaid));
                }
            }

            @Override
            protected void onFailed(Throwable throwable) {
                progress.dismiss();
                if (callback != null) {
                    // -1 marks a request that failed before any pay status came back.
                    callback.onPayFailed(-1, activity.getString(R.string.ixriza_pay_error));
                }
            }
        });
    }
}
