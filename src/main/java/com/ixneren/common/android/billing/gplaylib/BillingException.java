package com.ixneren.common.android.billing.gplaylib;

/**
 * The billing service cannot be used (not connected, or no store on the device).
 */
public class BillingException extends Exception {
	public BillingException(String message) {
		super(message);
	}
}
