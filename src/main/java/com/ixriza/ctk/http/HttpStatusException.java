/*
 * Wraps the underlying failure as its cause, catchable as an IOException with the original kept.
 */
package com.ixriza.ctk.http;

import java.io.IOException;

/**
 * The last network failure of a report request, after every failover attempt.
 */
public class HttpStatusException extends IOException {

    public HttpStatusException(Throwable cause) {
        super(cause);
    }
}
