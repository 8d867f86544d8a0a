/*
 * Holds a pair of strings for an encryption request: the original text and its encrypted form.
 * Both are set and read through plain getters and setters.
 */
package com.ixriza.sdk.social.web.model;

/**
 * 加密请求包装
 */
public class EncryptWrapper {
    // 原始字符串
    private String orignalString;
    //加密后的字符串
    private String encryedString;


    public String getOrignalString() {
        return orignalString;
    }

    public void setOrignalString(String orignalString) {
        this.orignalString = orignalString;
    }

    public String getEncryedString() {
        return encryedString;
    }

    public void setEncryedString(String encryedString) {
        this.encryedString = encryedString;
    }
}
