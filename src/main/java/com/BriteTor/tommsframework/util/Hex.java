package com.BriteTor.tommsframework.util;

/**
 * Bytes to hexadecimal text and back.
 */
public class Hex {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public static String toHex(byte[] buf) {
		return toHex(buf, buf.length);
	}

	// Only the first len bytes of buf.
	public static String toHex(byte[] buf, int len) {
		StringBuilder result = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			result.append(HEX_DIGITS[(buf[i] >> 4) & 0x0f]);
			result.append(HEX_DIGITS[buf[i] & 0x0f]);
		}
		return result.toString();
	}

	// Upper or lower case digits; a bad digit throws NumberFormatException.
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
