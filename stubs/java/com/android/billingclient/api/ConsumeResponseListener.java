/*
 * Stand-in for Google Play Billing's ConsumeResponseListener: a consumed purchase.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
