package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Named switches an app sets at start-up for the libraries it includes.
 */
public class Flags {
	private static final Flags instance = new Flags();

	private final Map<String, Boolean> values = new HashMap<>();

	public static Flags getInstance() {
		return instance;
	}

	public synchronized void set(String name, boolean value) {
		values.put(name, value);
	}
}
