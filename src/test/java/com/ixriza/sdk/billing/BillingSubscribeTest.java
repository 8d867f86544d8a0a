/*
 * Runs a subscription purchase through the bridge's subscribe call. It checks that the SDK
 * verifies the purchase on the subscription endpoint and acknowledges it, while the purchase stays
 * owned. nextPurchase and verify status 1 are both set before payment is initialised.
 */
package com.ixriza.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixriza.host.BillingEndpoints;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixriza.sdk.billing.BillingPurchaseTest.sent;
import static org.junit.Assert.assertTrue;

/** A paid subscription is verified on iap/subscription and acknowledged, not consumed. */
@RunWith(RobolectricTestRunner.class)
public class BillingSubscribeTest {

    @Test
    public void paidSubscriptionIsVerifiedAndAcknowledged() throws Exception {
        GameHost.startGame();
        Purchase subscription = new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\"vip_1\",\"purchaseToken\":\"t3\"}", "sig");
        BillingClient.nextPurchase = subscription;
        BillingEndpoints.verifyStatus = 1;
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "initPayment", "{\"payChannel\":2}");
        assertTrue(GameHost.runUntil(() -> sent("\"code\":1200")));

        // Reuses the purchase order of BillingPurchaseTest with gem_1 swapped for vip_1, the
        // product of the subscription set above.
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "subscribe", BillingPurchaseTest.ORDER.replace("gem_1", "vip_1"));
        assertTrue(GameHost.runUntil(() -> sent("\"state\":0") && subscription.isAcknowledged()));
        // The subscription is still in owned, so it was acknowledged without being consumed.
        assertTrue(BillingClient.owned.contains(subscription));
        assertTrue(GameHost.server().received().stream().anyMatch(r -> r.path.equals("/iap/subscription")));
    }
}
