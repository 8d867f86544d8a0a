/*
 * Wraps only a cause, so the original error stays reachable through getCause.
 */
package com.ixriza.sdk.component.logger.exception;

/**
 * Building the upload body from the log beans failed.
 */
public class ProcessBodyException extends LoggerException {
    public ProcessBodyException(Throwable cause) {
        super(cause);
    }
}
