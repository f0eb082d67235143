package com.android.billingclient.api;

/**
 * Stocks the billing stand-in's store for a test: what it sells and what the user owns.
 */
public class TestStore {
    public static void sell(String productId, String title, long priceMicros, String currencyCode) {
        BillingClient.products.put(productId, new ProductDetails(productId, title, title, priceMicros, currencyCode));
    }

    public static void own(String productId, long purchaseTime) {
        BillingClient.owned.put(productId, new Purchase(productId, purchaseTime));
    }

    public static void clear() {
        BillingClient.products.clear();
        BillingClient.owned.clear();
    }
}
