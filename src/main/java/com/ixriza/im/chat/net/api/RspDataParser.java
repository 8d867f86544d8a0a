/*
 * Sits between OKHttpHelper and each API's callback: forward adapts the envelope callback, and
 * deliver checks rtnCode and decodes rspData into the requested type.
 */
package com.ixriza.im.chat.net.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.net.URLDecoder;

/**
 * Turns an envelope into its rspData object for a callback: a server error answer goes to
 * onServerFailure with its rtnCode, an unreadable one with "-3".
 */
class RspDataParser {

    static <T> void deliver(HttpResult httpResult, Class<T> type, Callback<T> callback) {
        // A null envelope, from an unparsable body, becomes "-3"; otherwise any rtnCode but
        // SUCCESS is passed on with its message.
        if (httpResult == null || !httpResult.isSuccess()) {
            callback.onServerFailure(httpResult == null ? "-3" : httpResult.getRtnCode(),
                    httpResult == null ? "empty answer" : httpResult.getRtnMsg());
            return;
        }
        T result;
        try {
            String rspData = httpResult.getRspData();
            // rspData is URL-decoded first, so "%7B%22time%22%3A5%7D" reads as {"time":5}. An
            // empty rspData gives Gson an empty string, which yields a null result; a bad escape
            // or bad JSON lands in the catch.
            result = new Gson().fromJson(TextUtils.isEmpty(rspData) ? "" : URLDecoder.decode(rspData, "UTF-8"), type);
        } catch (Exception e) {
            callback.onServerFailure("-3", "bad rspData");
            return;
        }
        // This runs outside the try, so an exception thrown by the callback is not reported as bad
        // rspData.
        callback.onSuccess(result);
    }

    /** Passes a failed call on as it came. */
    static <T> Callback<HttpResult> forward(Class<T> type, Callback<T> callback) {
        return new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                deliver(result, type, callback);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onServerFailure(String errorCode, String errorMessage) {
                callback.onServerFailure(errorCode, errorMessage);
            }
        };
    }
}
