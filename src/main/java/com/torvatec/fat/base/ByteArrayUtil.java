/*
 * Converts bytes to and from their hexadecimal text.
 */
package com.torvatec.fat.base;

public final class ByteArrayUtil {

	private ByteArrayUtil() {
	}

	/**
	 * Parses one or two hex digits of either case, such as "f4" or "DF".
	 *
	 * @throws NumberFormatException for any other text
	 */
	public static byte parseHexByte(String s) {
		if (!s.matches("[0-9A-Fa-f]{1,2}")) {
			throw new NumberFormatException("Not a hex byte: \"" + s + "\"");
		}
		return (byte) Integer.parseInt(s, 16);
	}

	/** two upper-case hex digits, so 0xF5 gives "F5" */
	public static String toHexString(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	/** the bytes as upper-case hex pairs separated by spaces, such as "22 F1 90" */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(sb.length() > 0 ? " " : "").append(toHexString(b));
		}
		return sb.toString();
	}
}
