// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SOStringUtil {

	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
	private static final String ALNUM = LETTERS + "0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Returns {account, password}: the prefix plus 8 random characters, and an 8-character password. */
	public static String[] creatRandomAccount(String prefix) {
		String account = (prefix == null ? "" : prefix);
		if (account.isEmpty()) {
			account = random(LETTERS, 1);
		}
		account += random(ALNUM, 8);
		return new String[] { account, random(ALNUM, 8) };
	}

	/** Counts the Chinese (Han) characters in the text. */
	public static int getChineseCount(String text) {
		int count = 0;
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
					count++;
				}
			}
		}
		return count;
	}

	/** MD5 of the UTF-8 bytes, as lowercase hex. */
	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String random(String chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
