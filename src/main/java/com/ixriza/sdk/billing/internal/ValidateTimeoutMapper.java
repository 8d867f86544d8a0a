/*
 * RxJava flatMap step on the validation response. A null reply becomes an "http"
 * BillingHttpException, and an unsuccessful reply whose decoded body has status 3 becomes a
 * "timeout" one. Every other reply passes through as a single-item Observable.
 */
package com.ixriza.sdk.billing.internal;

import android.text.TextUtils;

import com.ixriza.sdk.billing.internal.exception.BillingHttpException;
import com.ixriza.sdk.billing.model.BillingHttpResult;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.GsonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.net.URLDecoder;

class ValidateTimeoutMapper implements Function {

    final BillingValidateFlow validateFlow;

    ValidateTimeoutMapper(BillingValidateFlow validateFlow) {
        this.validateFlow = validateFlow;
    }

    @Override
    public Object apply(Object input) throws Exception {
        return checkTimeout((SdkHttpResult) input);
    }

    public ObservableSource<SdkHttpResult> checkTimeout(SdkHttpResult httpResult) throws Exception {
        if (httpResult == null) {
            return Observable.error(new BillingHttpException("http"));
        }
        // A null payload becomes "" and skips URL decoding; any other payload is URL-decoded as
        // UTF-8 before parsing.
        String jsonStr = httpResult.getRspData() == null ? "" : String.valueOf(httpResult.getRspData());
        if (!TextUtils.isEmpty(jsonStr)) {
            jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
        }
        // If parsing gives null, the status check below is skipped and the reply passes through.
        BillingHttpResult result = GsonUtil.fromJsonStr(jsonStr, BillingHttpResult.class);
        // Both conditions are required, so a reply with status 3 that isSuccess reports as
        // successful still passes through.
        if (!httpResult.isSuccess() && result != null && result.getStatus() == 3) {
            return Observable.error(new BillingHttpException("timeout"));
        }
        return Observable.just(httpResult);
    }
}
