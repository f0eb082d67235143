package com.ixneren.common.android;

/**
 * Where text sits between a top and a bottom.
 */
public enum VerticalAlign {
	CENTER
}
