/*
 * Built from a message or from an underlying Throwable; both are passed straight to
 * LoggerException.
 */
package com.ixriza.sdk.component.logger.exception;

/**
 * A log push that did not reach the server or got a non-2xx reply.
 */
public class NetworkException extends LoggerException {
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
