package com.ixneren.common.android;

/**
 * Where text sits across a span.
 */
public enum HorizontalAlign {
	CENTER
}
