// Stand-in for com.android.billingclient.api.BillingClient (Play Billing, not served here). The
// store it talks to answers unpaid: it sells nothing here, owns no purchases, and a purchase flow
// ends with BILLING_UNAVAILABLE. Only code in this package (the tests) may stock the store.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
  }

  public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
  }

  public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
  }

  // The store: products on sale and purchases owned, by product id. Empty unless a test fills it.
  static final Map<String, ProductDetails> products = new LinkedHashMap<>();
  static final Map<String, Purchase> owned = new LinkedHashMap<>();

  private final PurchasesUpdatedListener listener;

  public BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public List<ProductDetails> queryProductDetails(List<String> productIds) {
    List<ProductDetails> result = new ArrayList<>();
    synchronized (products) {
      for (String id : productIds) {
        if (products.containsKey(id)) {
          result.add(products.get(id));
        }
      }
    }
    return result;
  }

  public List<Purchase> queryPurchases() {
    synchronized (owned) {
      return new ArrayList<>(owned.values());
    }
  }

  /**
   * Answers with the purchases owned.
   */
  public void queryPurchasesAsync(PurchasesResponseListener listener) {
    listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), queryPurchases());
  }

  /**
   * No purchase can be made here: the flow ends at once, unpaid, reported to the listener.
   */
  public BillingResult launchBillingFlow(Activity activity, String productId) {
    BillingResult result = products.containsKey(productId)
        ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device")
        : new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Product not found: " + productId);
    listener.onPurchasesUpdated(result, null);
    return result;
  }
}
