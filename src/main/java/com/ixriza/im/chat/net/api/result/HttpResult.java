/*
 * Gson fills the private fields directly; nothing here sets them.
 */
package com.ixriza.im.chat.net.api.result;

/**
 * The server's envelope: rtnCode "SUCCESS" or an error code, rtnMsg, rspData (URL-encoded JSON).
 */
public class HttpResult {
    private String rtnCode;
    private String rtnMsg;
    private String rspData;

    public boolean isSuccess() {
        // The match is exact and case-sensitive; a null or missing rtnCode is not success.
        return "SUCCESS".equals(rtnCode);
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public String getRspData() {
        return rspData;
    }
}
