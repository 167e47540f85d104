// Stand-in for com.android.billingclient.api.Purchase (Play Billing, see BillingClient): read from the
// store's JSON, e.g. {"orderId":..,"productId":..,"purchaseToken":..}.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        // Reads only productId, giving a one-element list even when absent; Play Billing also
        // reads a productIds array.
        return Collections.singletonList(json.optString("productId"));
    }
}
