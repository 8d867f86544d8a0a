/*
 * Runs payment through the Unity bridge: init, then the product list, then two purchases of the
 * same order. The first purchase has no prepared purchase and reports state 2. The second uses a
 * prepared Purchase with verification set to succeed, reports state 0, and leaves the item no
 * longer owned. Results are read from UnityPlayer.sentMessages.
 */
package com.ixriza.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixriza.host.BillingEndpoints;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Init, product list, a cancelled and a paid purchase through the Unity bridge. */
@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseTest {

    /**
     * The same order is sent for both purchases, so only the prepared billing state differs
     * between them.
     */
    static final String ORDER = "{\"productId\":\"gem_1\",\"goodsId\":\"g1\",\"goodsAmount\":\"4.99\","
            + "\"goodsQuantity\":\"1\",\"productQuantity\":\"1\",\"orderCreated\":\"1700000000\","
            + "\"gameOrderSn\":\"o1\",\"payChannel\":2}";

    /**
     * Scans under the list's own lock, so it does not overlap with code that adds messages while
     * holding that lock.
     */
    static boolean sent(String text) {
        synchronized (UnityPlayer.sentMessages) {
            return UnityPlayer.sentMessages.stream().anyMatch(m -> m.contains(text));
        }
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        GameHost.startGame();
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "initPayment", "{\"payChannel\":2}");
        assertTrue(GameHost.runUntil(() -> sent("\"code\":1200")));
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "requestProductList", "{\"productIds\":[\"gem_1\"]}");
        // The quotes are escaped because the product list arrives as a JSON string inside the
        // message.
        assertTrue(GameHost.runUntil(() -> sent("\\\"price\\\":\\\"4.99\\\"")));

        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "purchase", ORDER);
        // With no prepared purchase, the first attempt reports state 2.
        assertTrue(GameHost.runUntil(() -> sent("\"state\":2")));

        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem_1\",\"purchaseToken\":\"t1\"}", "sig");
        // The next purchase and a verify status of 1 are set before the second call so it uses
        // them.
        BillingClient.nextPurchase = purchase;
        BillingEndpoints.verifyStatus = 1;
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "purchase", ORDER);
        // State 0 alone is not enough: the purchase must also be gone from owned, which shows it
        // was consumed.
        assertTrue(GameHost.runUntil(() -> sent("\"state\":0") && !BillingClient.owned.contains(purchase)));
        // Verification really went through the server's /iap/verify endpoint.
        assertTrue(GameHost.server().received().stream().anyMatch(r -> r.path.equals("/iap/verify")));
    }
}
