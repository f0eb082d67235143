package com.ixneren.photosuite.jobs;

import java.util.HashMap;
import java.util.Map;

/**
 * A kind of notification the periodic job posts. There is one instance per name, so types can be
 * compared with ==.
 */
public class NotificationType {
	private static final Map<String, NotificationType> types = new HashMap<>();

	private final String name;

	private NotificationType(String name) {
		this.name = name;
	}

	public static synchronized NotificationType fromName(String name) {
		NotificationType type = types.get(name);
		if (type == null) {
			type = new NotificationType(name);
			types.put(name, type);
		}
		return type;
	}

	public String getName() {
		return name;
	}
}
