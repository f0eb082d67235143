package com.ixneren.common.android.obfuscation;

import android.content.Context;
import android.provider.Settings;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored encrypted, with a key bound to this app and device, so they
 * can be neither read nor edited in the preferences file.
 */
public class EncryptedPreferences {
	private static final String PREFS_NAME = "encrypted_prefs";
	private static final byte[] SALT = {17, -42, 93, 5, -118, 64, 27, -3, 88, -71, 36, 120, -9, 51, 2, -100};
	private static SecretKey key;

	public static synchronized PreferenceObfuscator getPreferences(Context context) {
		if (key == null) {
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			key = deriveKey(context.getPackageName() + deviceId);
		}
		return new PreferenceObfuscator(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), key, SALT);
	}

	private static SecretKey deriveKey(String password) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// PBKDF2 with 1024 rounds and a 128-bit length gives a 16-byte AES key.
			byte[] bytes = factory.generateSecret(new PBEKeySpec(password.toCharArray(), SALT, 1024, 128)).getEncoded();
			return new SecretKeySpec(bytes, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("No key derivation", e);
		}
	}
}
