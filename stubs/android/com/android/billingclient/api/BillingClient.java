// Stand-in for com.android.billingclient.api.BillingClient (Play Billing, a service: not rebuilt).
// Answers unpaid: no products and no purchases unless a test adds them to the hooks; no network.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Hooks: what the store offers and what the user owns; empty unless a test adds to them. */
    public static final List<ProductDetails> products = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once, with the callback run on the caller's thread before this returns; the
        // real client binds to the Play service and answers later.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(0));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : products) {
                if (details.getProductId().equals(product.productId)) found.add(details);
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(0), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(0), new ArrayList<>(purchases));
    }

    /** The user cancels (code 1) unless a test added a purchase of the product to the hook. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(item.productDetails.getProductId())) bought.add(purchase);
            }
        }
        // The listener runs before this returns, with no purchase screen shown; the real client
        // reports the outcome later, after the user acts.
        listener.onPurchasesUpdated(new BillingResult(bought.isEmpty() ? 1 : 0), bought.isEmpty() ? null : bought);
        return new BillingResult(0);
    }

    /** Removes the owned purchase; a token not owned answers code 8 (item not owned). */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        responseListener.onConsumeResponse(new BillingResult(owned ? 0 : 8), params.getPurchaseToken());
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
