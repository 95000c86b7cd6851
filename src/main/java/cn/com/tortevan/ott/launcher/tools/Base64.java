/*
 * Wraps android.util.Base64 for text. Encoding takes UTF-8 bytes with NO_WRAP, so the result has
 * no line breaks. Decoding uses DEFAULT flags and reads the bytes back as UTF-8.
 */
package cn.com.tortevan.ott.launcher.tools;

import java.nio.charset.StandardCharsets;

/**
 * The server protocol's Base64 form of UTF-8 text.
 */
public class Base64 {

	public static String toBase64(String str) {
		return android.util.Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
	}

	/**
	 * "" for text that is not Base64.
	 */
	public static String Base64ToStr(String str) {
		try {
			return new String(android.util.Base64.decode(str, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
