// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing, not served here): a
// product of the store with its title, description and price.
package com.android.billingclient.api;

public final class ProductDetails {
  private final String productId;
  private final String title;
  private final String description;
  private final String formattedPrice;
  private final long priceAmountMicros;
  private final String priceCurrencyCode;

  ProductDetails(String productId, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
    this.productId = productId;
    this.title = title;
    this.description = description;
    this.priceAmountMicros = priceAmountMicros;
    this.priceCurrencyCode = priceCurrencyCode;
    // Builds the price text itself, so 990000 micros in USD gives "USD 0.99"; the real class
    // returns the string Google Play formats for the user.
    this.formattedPrice = String.format(java.util.Locale.US, "%s %.2f", priceCurrencyCode, priceAmountMicros / 1e6);
  }

  public String getProductId() {
    return productId;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getFormattedPrice() {
    return formattedPrice;
  }

  public long getPriceAmountMicros() {
    return priceAmountMicros;
  }

  public String getPriceCurrencyCode() {
    return priceCurrencyCode;
  }
}
