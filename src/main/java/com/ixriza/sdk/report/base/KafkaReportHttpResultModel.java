/*
 * The reply model of the Kafka report call. isSuccess is an exact string comparison, so a null or
 * missing code counts as failure.
 */
package com.ixriza.sdk.report.base;

/**
 * Reply of the Kafka report server: code "0" on success, a message and the URL-encoded data.
 */
public class KafkaReportHttpResultModel {

    public static final String SUCCESS_CODE = "0";

    private String code;
    private String message;
    /**
     * Typed as Object, so it holds whatever structure the parser produced.
     */
    private Object data;

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // Used for logging replies; it prints the raw data as well.
        return "KafkaReportHttpResultModel{code='" + code + "', message='" + message + "', data=" + data + "}";
    }
}
