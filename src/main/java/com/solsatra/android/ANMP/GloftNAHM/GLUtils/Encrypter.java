/*
 * decrypt undoes crypt, because XOR with the same repeating key is its own inverse, so the pair
 * round-trips any string.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The enc=1 encoding of the game's server protocol: UTF-8 bytes XORed with a fixed key, then
 * URL-safe Base64 without padding, so the result goes into a query string as it is.
 */
public final class Encrypter {
	private static final byte[] KEY = "GloftNAHM".getBytes(StandardCharsets.UTF_8);

	private static byte[] xor(final byte[] data) {
		for (int i = 0; i < data.length; i++)
			data[i] ^= KEY[i % KEY.length];
		return data;
	}

	public static String crypt(final String text) {
		if (text == null)
			return "";
		return Base64.getUrlEncoder().withoutPadding().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Throws IllegalArgumentException for input that crypt did not produce. */
	public static String decrypt(final String text) {
		return new String(xor(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
