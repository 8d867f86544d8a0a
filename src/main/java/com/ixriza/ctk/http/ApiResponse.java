/*
 * Holds the code, message and payload envelope of each reply. A code of zero is the only success
 * value, and ApiObserver uses it to choose onSuccess or onFailure.
 */
package com.ixriza.ctk.http;

/**
 * 网络请求结果包装
 */
public class ApiResponse {

    private int code;

    private String message;

    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
