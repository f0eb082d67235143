package com.ixneren.common.android;

public class Emoji {
	public static String fromCodePoint(int codePoint) {
		return new String(Character.toChars(codePoint));
	}
}
