package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play Billing client 3.x (com.android.billingclient:billing), which no
 * registry serves: only the members the SDK calls. It reaches no store. The store it answers for
 * lists the game's catalogue ({@value #CATALOGUE}, read at its start), holds no purchases, and every
 * billing flow ends with the user cancelling; only a test's own call may add products
 * ({@link #products}), owned purchases ({@link #owned}) or the next flow's purchase
 * ({@link #nextPurchase}). Listeners run on the main thread, as the library's do.
 */
public class BillingClient {

    /** The game's products on the store: a JSON array of the products in the library's JSON form. */
    public static final String CATALOGUE = "stubs/host/store-catalogue.json";
    /** Products on sale: the catalogue's (and a test's own). */
    public static final List<SkuDetails> products = catalogue();
    /** Purchases owned and not yet consumed (set by a test or by a completed flow). */
    public static final List<Purchase> owned = new ArrayList<>();
    /** What the next billing flow buys; null means the user cancels. */
    public static Purchase nextPurchase;

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks nothing and ignores the context given to newBuilder; the library's build() throws
         * when no context or no listener was given, or when enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK without binding to the Play Store service, and never reports a later
        // disconnection, unlike the library.
        main.post(() -> stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : products) {
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK), found));
    }

    /** Plays the purchase screen: buys {@link #nextPurchase} when it is the product asked for. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        final int code;
        synchronized (BillingClient.class) {
            Purchase next = nextPurchase;
            if (next != null && next.getSku().equals(params.getSkuDetails().getSku())) {
                nextPurchase = null;
                purchase = next;
                code = owned.contains(next) ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK;
                if (code == BillingResponseCode.OK) {
                    owned.add(next);
                }
            } else {
                purchase = null;
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        main.post(() -> listener.onPurchasesUpdated(BillingResult.of(code),
                purchase == null || code != BillingResponseCode.OK ? null : java.util.Collections.singletonList(purchase)));
        // Always OK here, and no purchase screen is shown; the library returns the launch's own
        // result, which can be an error.
        return BillingResult.of(BillingResponseCode.OK);
    }

    /** The owned purchases of a type (the type of the product each one is for; in-app by default). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (skuType.equals(typeOf(purchase.getSku()))) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK), list);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final Purchase purchase = ownedWithToken(params.getPurchaseToken());
        synchronized (BillingClient.class) {
            owned.remove(purchase);
        }
        final int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        main.post(() -> listener.onConsumeResponse(BillingResult.of(code), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedWithToken(params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        main.post(() -> listener.onAcknowledgePurchaseResponse(BillingResult.of(code)));
    }

    private static List<SkuDetails> catalogue() {
        List<SkuDetails> list = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                list.add(new SkuDetails(items.getJSONObject(i).toString()));
            }
        } catch (IOException | JSONException e) {
            // no catalogue: nothing on sale
        }
        return list;
    }

    private static synchronized Purchase ownedWithToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static synchronized String typeOf(String sku) {
        for (SkuDetails details : products) {
            if (details.getSku().equals(sku)) {
                return details.getType();
            }
        }
        return SkuType.INAPP;
    }
}
