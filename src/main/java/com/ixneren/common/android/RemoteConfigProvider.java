package com.ixneren.common.android;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the app can change from its remote config; each key needs a default, registered at
 * start-up as flat key/value pairs.
 */
public class RemoteConfigProvider {

	void setDefaults(String[]... keyValuePairs) {
		Map<String, Object> defaults = new HashMap<>();
		for (String[] pairs : keyValuePairs) {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				defaults.put(pairs[i], pairs[i + 1]);
			}
		}
		FirebaseRemoteConfig.getInstance().setDefaults(defaults);
	}

	public int getInt(String key) {
		return (int) FirebaseRemoteConfig.getInstance().getLong(key);
	}

	public String getString(String key) {
		return FirebaseRemoteConfig.getInstance().getString(key);
	}

	public boolean getBoolean(String key) {
		return FirebaseRemoteConfig.getInstance().getBoolean(key);
	}
}
