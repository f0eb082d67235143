package com.ixneren.common.android;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The user's country as an upper-case ISO 3166 code: from the SIM, else the mobile network, else
 * the device's locale.
 */
public class CountryDetector {
	private static final CountryDetector instance = new CountryDetector();

	public static CountryDetector getInstance() {
		return instance;
	}

	public String getCountryCode(Context context) {
		String code = null;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			code = telephony.getSimCountryIso();
			if (code == null || code.isEmpty()) {
				code = telephony.getNetworkCountryIso();
			}
		}
		if (code == null || code.isEmpty()) {
			code = Locale.getDefault().getCountry();
		}
		return code.toUpperCase(Locale.US);
	}
}
