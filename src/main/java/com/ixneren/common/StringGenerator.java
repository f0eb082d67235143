/*
 * Builds random strings by drawing each character on its own from the chosen alphabet, with one
 * SecureRandom shared by all instances.
 */
package com.ixneren.common;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random strings over a fixed alphabet.
 */
public class StringGenerator {
	public enum AlphaBet {
		ALPHANUMERIC("abcdefghijklmnopqrstuvwxyz0123456789"),
		DIGITS("0123456789");

		private final String chars;

		AlphaBet(String chars) {
			this.chars = chars;
		}
	}

	private static final Random random = new SecureRandom();
	private final AlphaBet alphaBet;

	public StringGenerator(AlphaBet alphaBet) {
		this.alphaBet = alphaBet;
	}

	public static String generate(AlphaBet alphaBet, int length) {
		return new StringGenerator(alphaBet).next(length);
	}

	public String next(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character of the alphabet has an equal chance; a length of zero gives an empty
			// string.
			sb.append(alphaBet.chars.charAt(random.nextInt(alphaBet.chars.length())));
		}
		return sb.toString();
	}
}
