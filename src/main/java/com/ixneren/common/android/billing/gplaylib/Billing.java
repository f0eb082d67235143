package com.ixneren.common.android.billing.gplaylib;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * What the store reports about the user's in-app purchases.
 */
public class Billing {
	/**
	 * The purchases the user owns.
	 */
	public static class Purchases {
		private final List<Purchase> purchases;

		Purchases(List<Purchase> purchases) {
			this.purchases = purchases;
		}

		public boolean hasProduct(String productId) {
			for (Purchase purchase : purchases) {
				if (purchase.getProducts().contains(productId)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * The ids of the owned products.
		 */
		public List<String> d() {
			List<String> productIds = new ArrayList<>();
			for (Purchase purchase : purchases) {
				productIds.addAll(purchase.getProducts());
			}
			return productIds;
		}
	}
}
