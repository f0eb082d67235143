package com.ixneren.slideshow.paywall;

import com.android.billingclient.api.ProductDetails;
import com.ixneren.photosuite.Sku;

/**
 * A plan on sale, with its title, description and price as the store gives them.
 */
public class Plan {
	private final Sku type;
	private final ProductDetails details;

	Plan(Sku type, ProductDetails details) {
		this.type = type;
		this.details = details;
	}

	public Sku getType() {
		return type;
	}

	public String getTitle() {
		return details.getTitle();
	}

	public String getDescription() {
		return details.getDescription();
	}

	public String getPriceText() {
		return details.getFormattedPrice();
	}

	public double getPrice() {
		return details.getPriceAmountMicros() / 1e6;
	}

	public String getCurrencyCode() {
		return details.getPriceCurrencyCode();
	}
}
