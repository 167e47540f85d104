// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing, see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
