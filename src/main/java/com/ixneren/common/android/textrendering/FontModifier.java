/*
 * Style variants a font can be drawn in; TextSpec defaults to REGULAR.
 */
package com.ixneren.common.android.textrendering;

public enum FontModifier {
	REGULAR, BOLD, ITALIC, BOLD_ITALIC
}
