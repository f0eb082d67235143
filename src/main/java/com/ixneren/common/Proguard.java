package com.ixneren.common;

/**
 * Marker interfaces: classes that implement them keep their names and members when the app is
 * shrunk (Gson and reflection reach them by name).
 */
public class Proguard {
	public interface Keep {
	}
}
