/*
 * Stand-in for Google Play Billing's BillingFlowParams: the product a purchase flow buys.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private String sku;

    public String getSku() {
        return sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /** Every product here is in-app (SkuType.INAPP). */
        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
