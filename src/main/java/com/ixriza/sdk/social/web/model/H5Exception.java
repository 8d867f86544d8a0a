package com.ixriza.sdk.social.web.model;

/**
 * Marks an error the page reported through reportError; the details travel in the log's extra map.
 */
public class H5Exception extends Exception {

    public H5Exception() {
        super("h5 error");
    }
}
