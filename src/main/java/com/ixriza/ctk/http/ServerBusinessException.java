/*
 * Carries the server's business code beside the message, and toString prints both, which plain
 * Exception output would not show.
 */
package com.ixriza.ctk.http;

/**
 * The report API answered with a business code other than 0 (or its answer could not be read).
 */
public class ServerBusinessException extends Exception {

    public static final int LOCAL_ERROR_CODE = -1;

    /**
     * Fixed at construction, and getErrorCode is the only way to read it.
     */
    private final int errorCode;

    public ServerBusinessException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ServerBusinessException{code=" + errorCode + ", message=" + getMessage() + "}";
    }
}
