/*
 * Package-private, so only the billing internals can show or hide it.
 */
package com.ixriza.sdk.billing.internal;

/**
 * Shows and hides the loading dialog around a purchase.
 */
interface Loading {
    void showDialog();

    void hideDialog();
}
