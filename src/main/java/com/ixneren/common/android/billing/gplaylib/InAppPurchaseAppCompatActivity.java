/*
 * Base screen that makes its billing client in onCreate and right away asks for the user's
 * purchases. Purchase updates are moved to the UI thread and then split by result, and the
 * inventory answer is wrapped in Billing.Purchases before it reaches the subclass. purchaseProduct
 * depends on onCreate having run, since it uses the client made there.
 */
package com.ixneren.common.android.billing.gplaylib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixneren.common.android.AndroidUtil;

import java.util.List;

/**
 * A screen that sells in-app products. On creation it asks the store for the user's purchases and
 * reports them to onQueryInventoryFinished on the UI thread; purchaseProduct starts a purchase,
 * whose end comes to onProductPurchaseConfirmed or onProductPurchaseFailed.
 */
public abstract class InAppPurchaseAppCompatActivity extends AppCompatActivity {
	private BillingClient billingClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingClient = new BillingClient(new BillingClient.PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each purchase in an OK list is confirmed on its own; a failed or
						// cancelled flow, or an OK with no list, reports the result once.
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
							for (Purchase purchase : purchases) {
								onProductPurchaseConfirmed(purchase);
							}
						} else {
							onProductPurchaseFailed(result);
						}
					}
				});
			}
		});
		// Runs only after the client exists, because the query uses it.
		queryInventory();
	}

	private void queryInventory() {
		billingClient.queryPurchasesAsync(new BillingClient.PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> purchases) {
				AndroidUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drops the answer when the screen is closing, since it may arrive after
						// the user has left.
						if (!isFinishing()) {
							onQueryInventoryFinished(result, new Billing.Purchases(purchases));
						}
					}
				});
			}
		});
	}

	protected void purchaseProduct(String productId) {
		billingClient.launchBillingFlow(this, productId);
	}

	public abstract void onProductPurchaseConfirmed(Purchase purchase);

	public abstract void onProductPurchaseFailed(BillingResult result);

	public abstract void onQueryInventoryFinished(BillingResult billingResult, Billing.Purchases purchases);
}
