/*
 * Drives the billing restore flow through the Unity bridge against the host's endpoints, with a
 * purchase placed in BillingClient.owned to play an order the store still holds. Counting
 * /iap/verify requests on the server shows how many times the SDK verified, and the purchase
 * leaving owned shows it was consumed. The BillingEndpoints statics choose the server's verify
 * answer, so each step sets them before it asks for the next restore.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Restore with the business-info handshake, an order the server does not confirm, the
 * validate timeout retried once, and the server's subscription status.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingRestoreTest {

    /**
     * Counts every /iap/verify request the server has received so far, across all the restores of
     * the test.
     */
    static long verifies() {
        return GameHost.server().received().stream().filter(r -> r.path.equals("/iap/verify")).count();
    }

    /** Asks for a restore until the running one has finished and the condition holds. */
    static boolean restoreUntil(java.util.function.BooleanSupplier condition) {
        // runUntil polls this lambda, so restoreTransaction is called again on every poll, and the
        // condition is read right after each call.
        return GameHost.runUntil(() -> {
            IxriZaPayment.restoreTransaction();
            return condition.getAsBoolean();
        });
    }

    @Test
    public void unconfirmedOrderStaysTimeoutRetriesOnceThenPaidOrderIsConsumed() throws Exception {
        GameHost.startGame();
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"gem_2\",\"purchaseToken\":\"t2\"}", "sig");
        BillingClient.owned.add(purchase);
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "initPayment", "{}");
        // Payment must report 1200 before any restore is asked for.
        assertTrue(GameHost.runUntil(() -> sent("\"code\":1200")));

        // unpaid: verified, not consumed
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "restoreTransaction", null);
        assertTrue(GameHost.runUntil(() -> sent("\"code\":1204")));
        // The restore goes on to verify the order only after this business-info answer to the 1204
        // message.
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "onBizInfoResponse", "{\"bizInfo\":{\"serverId\":\"1\"}}");
        assertTrue(GameHost.runUntil(() -> verifies() == 1));

        // the server's verify timeout: one retry, then the order stays
        BillingEndpoints.verifyRtnCode = "SYSTEM_ERROR";
        BillingEndpoints.verifyStatus = 3;
        // One restore makes the second verify and its single retry makes the third, so the wait
        // stops at 3. The exact count then shows there is no further retry, and the purchase left
        // in owned shows nothing was consumed.
        assertTrue(restoreUntil(() -> verifies() >= 3));
        assertEquals(3, verifies());
        assertTrue(BillingClient.owned.contains(purchase));

        BillingEndpoints.verifyRtnCode = "SUCCESS";
        BillingEndpoints.verifyStatus = 1;
        // With SUCCESS and status 1, the next restore verifies once more, which is the fourth
        // request, and the purchase leaves owned.
        assertTrue(restoreUntil(() -> !BillingClient.owned.contains(purchase)));
        assertEquals(4, verifies());
    }

    @Test
    public void subscriptionStatusComesFromTheServer() throws Exception {
        GameHost.startGame();
        BillingEndpoints.subscriptions = "[{\"productId\":\"vip_1\",\"status\":1,\"expireTime\":1800000000}]";
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "requestSubscriptionStatus", "{\"productIds\":[\"vip_1\"]}");
        assertTrue(GameHost.runUntil(() -> sent("\"code\":1203") && sent("vip_1")));
    }
}
