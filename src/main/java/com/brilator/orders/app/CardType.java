package com.brilator.orders.app;

import java.util.regex.Pattern;

/**
 * Card brand told by the number's prefix and length. The constant names are the brand names
 * that the card form compares with name().
 */
public enum CardType {
	UNKNOWN(null),
	/**
	 * Starts with 4; 13, 16 or 19 digits.
	 */
	VISA("^4[0-9]{12}(?:[0-9]{3}){0,2}$"),
	/**
	 * 51 to 55, or 2221 to 2720; 16 digits.
	 */
	MASTERCARD("^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}$"),
	/**
	 * 34 or 37; 15 digits.
	 */
	AMERICAN_EXPRESS("^3[47][0-9]{13}$"),
	/**
	 * 6011, 644 to 649 or 65; 16 to 19 digits.
	 */
	DISCOVER("^6(?:011|4[4-9][0-9]|5[0-9]{2})[0-9]{12,15}$");

	private final Pattern pattern;

	CardType(String regex) {
		this.pattern = regex == null ? null : Pattern.compile(regex);
	}

	/**
	 * Never returns null: a null, empty or unmatched number gives UNKNOWN.
	 */
	public static CardType detect(String cardNumber) {
		if (cardNumber == null) {
			return UNKNOWN;
		}
		for (CardType cardType : values()) {
			if (cardType.pattern != null && cardType.pattern.matcher(cardNumber).matches()) {
				return cardType;
			}
		}
		return UNKNOWN;
	}
}
