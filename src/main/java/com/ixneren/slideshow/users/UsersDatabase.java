package com.ixneren.slideshow.users;

import com.google.firebase.auth.FirebaseUser;
import com.ixneren.common.android.Log;

/**
 * The signed-in users of this app and what each has redeemed.
 */
public class UsersDatabase {
	private static final String tag = "UsersDatabase";
	private static UsersDatabase instance;

	private String currentEmail;

	public static synchronized UsersDatabase getInstance() {
		if (instance == null) {
			instance = new UsersDatabase();
		}
		return instance;
	}

	public synchronized void updateUser(FirebaseUser user) {
		currentEmail = user.getEmail();
		Log.info(tag, "User signed in: " + currentEmail);
	}

	/**
	 * Promo codes are redeemed only when signed in, so the redeemer is the signed-in user.
	 */
	public synchronized void onPromoCodeRedeemed() {
		Log.info(tag, "Promo code redeemed by " + currentEmail);
	}
}
