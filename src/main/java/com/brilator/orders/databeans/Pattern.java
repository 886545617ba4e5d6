package com.brilator.orders.databeans;

/**
 * Input patterns for String.matches; toString() returns the regular expression.
 */
public enum Pattern {
	/**
	 * Letters, with spaces, apostrophes, dots and dashes between them: "New York", "O'Hare",
	 * "Rosemont-DROP OFF ONLY". Digits fail.
	 */
	Text_Pattern("^[a-zA-Z][a-zA-Z .'\\-]*$"),
	/**
	 * Digits only, at least one.
	 */
	Number_Pattern("^[0-9]+$"),
	/**
	 * An expiry as shown in the form, MM/YY: "03/27".
	 */
	Expiry_Pattern("^(0[1-9]|1[0-2])/[0-9]{2}$");

	private final String regex;

	Pattern(String regex) {
		this.regex = regex;
	}

	@Override
	public String toString() {
		return regex;
	}
}
