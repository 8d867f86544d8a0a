/*
 * Holds one reply's fields read-only and decides success by comparing the result code with
 * SdkHttpResponseCode.SUCCESS.
 */
package com.ixriza.sdk.core.http.model;

import com.ixriza.sdk.core.http.SdkHttpResponseCode;

/**
 * Every SDK server reply: a result code, its message and the URL-encoded data.
 */
public class SdkHttpResult {

    private String rtnCode;
    private String rtnMsg;
    private Object rspData;

    public boolean isSuccess() {
        // equals is called on the constant, so a reply with no rtnCode gives false instead of
        // throwing.
        return SdkHttpResponseCode.SUCCESS.equals(rtnCode);
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public Object getRspData() {
        return rspData;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{rtnCode='" + rtnCode + "', rtnMsg='" + rtnMsg + "', rspData=" + rspData + "}";
    }
}
