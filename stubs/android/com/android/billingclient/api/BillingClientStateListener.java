// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing, see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult result);
}
