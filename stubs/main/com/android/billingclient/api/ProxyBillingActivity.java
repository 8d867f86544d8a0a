package com.android.billingclient.api;

import android.app.Activity;

/**
 * Stand-in for Play Billing 3.x's ProxyBillingActivity (see BillingClient), the screen that hosts
 * the store's purchase UI; the SDK only compares activity class names with it.
 */
public class ProxyBillingActivity extends Activity {
}
