/*
 * Encodes bytes as lowercase hex, two characters per byte with the high nibble first, and decodes
 * such strings back into bytes.
 */
package com.np.sharable.util;

/**
 * Converts bytes to a hex string and back, for data sent inside XML.
 */
public class StringHexUtilities {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private StringHexUtilities() {
	}

	public static String toHexString(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask after the shift drops sign-extended bits, so byte -1 (0xFF) gives indexes
			// 15 and 15, i.e. "ff".
			chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	public static byte[] fromHexString(String hex) {
		// Integer division drops an odd trailing character: "a1f" has length 3, so one byte (0xa1)
		// is built.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4)
					| Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return bytes;
	}
}
