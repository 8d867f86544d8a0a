/*
 * Null check that returns its argument, so it can wrap a value inline.
 */
package com.ixriza.sdk.component.http.util;

public class Util {

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
