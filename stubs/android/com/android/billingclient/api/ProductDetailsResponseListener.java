// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing, see BillingClient).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult detailsResult);
}
