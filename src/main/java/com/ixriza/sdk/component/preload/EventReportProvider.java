/*
 * SonicEngine calls it with "manifest" or "resource", the URL, and the exception's string form.
 */
package com.ixriza.sdk.component.preload;

/**
 * Receives the preload's failures: where it failed, what it was loading, and the exception text.
 */
public interface EventReportProvider {

    void report(String where, String what, String exception);
}
