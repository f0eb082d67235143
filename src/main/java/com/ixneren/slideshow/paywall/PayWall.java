package com.ixneren.slideshow.paywall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixneren.common.Callbacks;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.billing.gplaylib.BillingException;
import com.ixneren.photosuite.Sku;
import com.ixneren.slideshow.lib.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The slideshow features that need a paid plan, unless the pay wall is off (remote config) or
 * the user's country is exempt. Holds the plans on sale and the user's purchases, both from the
 * store's billing service.
 */
public class PayWall {
	private static final String activeKey = "paywall_active";
	private static final String hideWatermarkSettingKey = "smHideWatermarkSetting";
	private static final long thirtyDaysMillis = 30L * 24 * 3600000L;

	private static PayWallListener payWallListener;
	private static PayWall instance;

	private final Context context;
	private final BillingClient billingClient;
	private final Map<Sku, Plan> plans = new EnumMap<>(Sku.class);
	private final List<Purchase> purchases = new ArrayList<>();
	private OnResultListener pendingPurchaseListener;

	public interface PayWallListener {
		void onUnlocked();
	}

	public interface OnResultListener {
		void onPurchaseSuccess(Purchase purchase);

		void onPurchaseFailure(BillingResult result);
	}

	private PayWall(Context context) {
		this.context = context.getApplicationContext();
		billingClient = new BillingClient(new BillingClient.PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult result, List<Purchase> newPurchases) {
				onPurchaseFlowFinished(result, newPurchases);
			}
		});
	}

	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{activeKey, "true", "smShowPricingInfo2", "true", hideWatermarkSettingKey, "false", PromoCodes.codesKey, ""};
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new PayWall(context);
		}
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static PayWall getInstance() {
		return instance;
	}

	public static void setPayWallListener(PayWallListener listener) {
		payWallListener = listener;
	}

	public static PayWallListener getPayWallListener() {
		return payWallListener;
	}

	public static boolean isActive() {
		return RemoteConfigProviderFactory.getProvider().getBoolean(activeKey);
	}

	/**
	 * Whether the user can buy a plan here: the pay wall is on and the billing service is set up.
	 */
	public static boolean isUpgradeAvailable() {
		return isActive() && isInitialized();
	}

	/**
	 * Whether the user holds a running subscription or 30-day plan.
	 */
	public static boolean isSubscribed() {
		return isInitialized() && instance.getCurrentPlan() != null;
	}

	public static String getStateDescription() {
		if (!isInitialized()) {
			return "PayWall: not initialized";
		}
		synchronized (instance) {
			return "PayWall: active=" + isActive() + ", plans=" + instance.plans.size() + ", purchases=" + instance.purchases.size();
		}
	}

	public static void showPurchaseError(Activity activity, BillingResult result, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.purchase_error_title)
				.setMessage(result.getDebugMessage())
				.setPositiveButton(android.R.string.ok, onOk)
				.show();
	}

	/**
	 * Loads the plans on sale from the store. False when the store has none.
	 */
	public boolean loadPlans() {
		List<String> ids = new ArrayList<>();
		for (Sku sku : Sku.values()) {
			ids.add(sku.getId());
		}
		List<ProductDetails> products = billingClient.queryProductDetails(ids);
		synchronized (this) {
			plans.clear();
			for (ProductDetails product : products) {
				Sku sku = Sku.fromId(product.getProductId());
				plans.put(sku, new Plan(sku, product));
			}
			return !plans.isEmpty();
		}
	}

	/**
	 * Reloads the user's purchases and the plans from the store. False when the store has no plans.
	 */
	public boolean refresh() {
		List<Purchase> owned = billingClient.queryPurchases();
		synchronized (this) {
			purchases.clear();
			purchases.addAll(owned);
		}
		return loadPlans();
	}

	public synchronized Map<Sku, Plan> getPlans() {
		return plans;
	}

	public synchronized Plan getPlan(String productId) {
		return plans.get(Sku.fromId(productId));
	}

	public synchronized boolean hasPurchase() {
		return !purchases.isEmpty();
	}

	/**
	 * The plan of the newest purchase that is a subscription or an unexpired 30-day plan; null
	 * when there is none, or when the user only bought ad removal.
	 */
	public synchronized Plan getCurrentPlan() {
		Purchase current = getCurrentPlanPurchase();
		return current == null ? null : plans.get(Sku.fromId(current.getProducts().get(0)));
	}

	/**
	 * When the 30-day plan runs out, or 0 when the user has none.
	 */
	public synchronized long getExpiryTime() {
		long expiry = 0;
		for (Purchase purchase : purchases) {
			if (Sku.fromId(purchase.getProducts().get(0)) == Sku._30_DAYS_PERIOD) {
				expiry = Math.max(expiry, purchase.getPurchaseTime() + thirtyDaysMillis);
			}
		}
		return expiry;
	}

	private Purchase getCurrentPlanPurchase() {
		Purchase current = null;
		for (Purchase purchase : purchases) {
			Sku sku = Sku.fromId(purchase.getProducts().get(0));
			if (sku == null || sku == Sku.OLD_REMOVE_ADS || sku == Sku.PCM_REMOVE_ADS) {
				continue;
			}
			if (sku == Sku._30_DAYS_PERIOD && purchase.getPurchaseTime() + thirtyDaysMillis < System.currentTimeMillis()) {
				continue;
			}
			if (current == null || purchase.getPurchaseTime() > current.getPurchaseTime()) {
				current = purchase;
			}
		}
		return current;
	}

	/**
	 * The store's purchase screen; the outcome goes to the listener.
	 */
	public void launchPurchaseFlow(Activity activity, int requestCode, String productId, OnResultListener listener) throws BillingException {
		if (Sku.fromId(productId) == null) {
			throw new BillingException("Unknown product: " + productId);
		}
		synchronized (this) {
			pendingPurchaseListener = listener;
		}
		billingClient.launchBillingFlow(activity, productId);
	}

	private void onPurchaseFlowFinished(BillingResult result, List<Purchase> newPurchases) {
		OnResultListener listener;
		synchronized (this) {
			listener = pendingPurchaseListener;
			pendingPurchaseListener = null;
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && newPurchases != null) {
				purchases.addAll(newPurchases);
			}
		}
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && newPurchases != null && !newPurchases.isEmpty()) {
			if (payWallListener != null) {
				payWallListener.onUnlocked();
			}
			if (listener != null) {
				listener.onPurchaseSuccess(newPurchases.get(0));
			}
		} else if (listener != null) {
			listener.onPurchaseFailure(result);
		}
	}

	/**
	 * The store's page where the user manages (or cancels) the subscriptions of this app.
	 */
	public void manageSubscriptions(Activity activity, int requestCode) {
		Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=" + context.getPackageName());
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), requestCode);
	}

	public boolean isWatermarkSettingHidden() {
		return RemoteConfigProviderFactory.getProvider().getBoolean(hideWatermarkSettingKey);
	}

	public void showRestrictionDialog(Activity activity, RestrictionDialog.Restriction restriction) {
		RestrictionDialog.show(activity, restriction, null);
	}

	/**
	 * @param onClosed called when the dialog closes without the user going on to the plans
	 */
	public void showRestrictionDialog(Activity activity, RestrictionDialog.Restriction restriction, Callbacks.Callback<Void> onClosed) {
		RestrictionDialog.show(activity, restriction, onClosed);
	}
}
