/*
 * Drives IxriZaPay's legacy flow. pay shows a dialog, and a tap on it either cancels or goes to
 * the H5 pay page. The outcome comes back to a PayResultCallback that records it as text. The
 * three pays share one results list, so each wait is for the list to grow by one, and the final
 * order check covers all three. BillingEndpoints.payStatus decides whether the order comes back
 * paid.
 */
package com.ixriza.sdk.pay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixriza.host.BillingEndpoints;
import com.ixriza.sdk.callback.pay.PayResultCallback;
import com.ixriza.sdk.callback.pay.bean.PayOrderInfo;
import com.ixriza.sdk.entry.IxriZaPay;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Legacy pay: the pay dialog cancelled, an unpaid and a paid order through the H5 pay page; the H5 store. */
@RunWith(RobolectricTestRunner.class)
public class LegacyPayTest {

    final List<String> results = new ArrayList<>();
    final PayResultCallback callback = new PayResultCallback() {
        @Override
        public void onPaySuccess(PayOrderInfo orderInfo) {
            results.add("paid " + orderInfo.getGoodId());
        }

        @Override
        public void onPayFailed(int code, String msg) {
            results.add("failed " + code);
        }

        @Override
        public void onPayCancel() {
            results.add("cancel");
        }
    };

    /**
     * Always the same order, good 7 at 4.99 USD, so both the server request and the "paid 7"
     * result can be matched to it.
     */
    void payAndTap(Activity activity, int button) {
        IxriZaPay.pay(activity, 7, "Gems", 4.99f, "USD", callback);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void payDialogCancelledUnpaidAndPaidAndStoreOpens() throws Exception {
        Activity game = GameHost.startGame().get();
        payAndTap(game, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(GameHost.runUntil(() -> results.size() == 1));

        payAndTap(game, DialogInterface.BUTTON_POSITIVE);
        assertTrue(GameHost.runUntil(() -> results.size() == 2));
        // The H5 page's request reaches the server root with goodId 7 in its reqdata.
        assertTrue(GameHost.server().received().stream().anyMatch(r -> r.path.equals("/")
                && r.reqdata().has("goodId") && r.reqdata().get("goodId").getAsInt() == 7));

        BillingEndpoints.payStatus = 1;
        payAndTap(game, DialogInterface.BUTTON_POSITIVE);
        assertTrue(GameHost.runUntil(() -> results.size() == 3));
        // With payStatus not yet set, the second pay fails with code 0, and after it is set to 1
        // the third pay succeeds.
        assertEquals(List.of("cancel", "failed 0", "paid 7"), results);

        IxriZaPay.h5Pay(game);
        // h5Pay opens the store page on the host server, and its URL carries the app id as the
        // first query parameter.
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("http://127.0.0.1:18765/?appid="));
    }
}
