/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): no Play store here, so a
 * purchase flow answers USER_CANCELED unless a test's own call to setNextPurchase gives the next
 * flow for that product a purchase.
 * Callbacks come on the main thread, after the call returns, as from the real library.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static String nextProductId;
    private static String nextPurchaseToken;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: the next purchase flow for this product ends bought, with this purchase token. */
    public static synchronized void setNextPurchase(String productId, String purchaseToken) {
        nextProductId = productId;
        nextPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * Empty here; Play Billing's endConnection closes the connection.
     */
    public void endConnection() {
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSku();
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (!sku.equals(nextProductId)) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled");
            } else {
                result = new BillingResult(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(new Purchase(sku, nextPurchaseToken));
                nextProductId = null;
                nextPurchaseToken = null;
            }
        }
        final List<Purchase> bought = purchases;
        handler.post(() -> listener.onPurchasesUpdated(result, bought));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        // Always OK here; Play Billing can report a failed consume.
        handler.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""),
                params.getPurchaseToken()));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // No check here; Play Billing's build throws without a listener.
            return new BillingClient(listener);
        }
    }
}
