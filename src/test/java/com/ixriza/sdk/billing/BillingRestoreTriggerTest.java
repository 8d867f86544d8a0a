/*
 * Checks three events that start a restore besides the explicit call: buying a product already
 * owned, the game going online and the game coming back to the foreground. Each step places a
 * fresh owned purchase with its own token. It then waits for that purchase to leave
 * BillingClient.owned, which shows the restore consumed it.
 */
package com.ixriza.sdk.billing;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixriza.host.BillingEndpoints;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.ixriza.sdk.billing.BillingPurchaseTest.sent;
import static org.junit.Assert.assertTrue;

/** The other restore triggers: buying an item already owned, the game going online, return from background. */
@RunWith(RobolectricTestRunner.class)
public class BillingRestoreTriggerTest {

    /**
     * Builds a gem_1 purchase whose order id and token both come from token, so "t4" gives order
     * GPA.t4 and token t4, and adds it to owned.
     */
    static Purchase owned(String token) throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"gem_1\",\"purchaseToken\":\"" + token + "\"}", "sig");
        BillingClient.owned.add(purchase);
        return purchase;
    }

    @Test
    public void ownedItemGameOnlineAndReturnFromBackgroundRestore() throws Exception {
        ActivityController<UnityPlayerActivity> game = GameHost.startGame();
        // Status 1 is set once for the whole test, so every restore's verify lets its purchase be
        // consumed.
        BillingEndpoints.verifyStatus = 1;
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "initPayment", "{\"payChannel\":2}");
        assertTrue(GameHost.runUntil(() -> sent("\"code\":1200")));

        // buying what is owned restores it, then the purchase is launched again (cancelled here)
        Purchase first = owned("t4");
        BillingClient.nextPurchase = first;
        OneMTSDKUnityBridge.call("IxriZaPaymentBridge", "purchase", BillingPurchaseTest.ORDER);
        assertTrue(GameHost.runUntil(() -> !BillingClient.owned.contains(first) && sent("\"state\":2")));

        Purchase second = owned("t5");
        OneMTSDK.gameOnline("Hero", "p1", "s1", "1", "0");
        assertTrue(GameHost.runUntil(() -> !BillingClient.owned.contains(second)));

        // Idling first lets the work of the online restore settle, so only the return from
        // background can take the third purchase.
        GameHost.idle();
        Purchase third = owned("t6");
        // Stopping the activity and then starting and resuming it is the return from background
        // that starts the restore.
        game.pause().stop();
        game.start().resume();
        assertTrue(GameHost.runUntil(() -> !BillingClient.owned.contains(third)));
    }
}
