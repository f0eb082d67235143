// Stand-in for com.android.billingclient.api.Purchase (Play Billing, not served here): an owned
// purchase as the store describes it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
  private final String originalJson;
  private final List<String> products;
  private final long purchaseTime;

  Purchase(String productId, long purchaseTime) {
    this.products = Collections.singletonList(productId);
    this.purchaseTime = purchaseTime;
    this.originalJson = "{\"productId\":\"" + productId + "\",\"purchaseTime\":" + purchaseTime + "}";
  }

  public List<String> getProducts() {
    return products;
  }

  public long getPurchaseTime() {
    return purchaseTime;
  }

  public String getOriginalJson() {
    return originalJson;
  }
}
