package com.brilator.orders.app;

/**
 * Base64 with the standard alphabet, "=" padding and no line breaks.
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * A null source throws NullPointerException.
	 */
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
