/*
 * Pins CardType.detect on prefix and length. Visa starts with 4 and is accepted at 13 or 16 digits
 * but not 15. MasterCard passes with 55, 51, 2221 and 2720 but not 56 or 2721. American Express
 * needs 34 or 37 with exactly 15 digits. Discover passes with 6011, 65 and 644 but not 643.
 * Anything else, including null, empty input and spaced digits, gives UNKNOWN rather than null.
 * The constant names must stay equal to the brand names the card form uses.
 */
package com.brilator.orders.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTypeTest {

	@Test
	public void detectsVisaByLeadingFourAndLength() {
		assertEquals(CardType.VISA, CardType.detect("4111111111111111"));
		assertEquals(CardType.VISA, CardType.detect("4222222222222"));
		assertEquals(CardType.UNKNOWN, CardType.detect("411111111111111"));
	}

	@Test
	public void detectsMasterCardInBothRanges() {
		assertEquals(CardType.MASTERCARD, CardType.detect("5555555555554444"));
		assertEquals(CardType.MASTERCARD, CardType.detect("5105105105105100"));
		assertEquals(CardType.MASTERCARD, CardType.detect("2221000000000009"));
		assertEquals(CardType.MASTERCARD, CardType.detect("2720990000000006"));
		assertEquals(CardType.UNKNOWN, CardType.detect("5655555555554444"));
		assertEquals(CardType.UNKNOWN, CardType.detect("2721000000000004"));
	}

	@Test
	public void detectsAmericanExpressByThirtyFourOrThirtySevenAndFifteenDigits() {
		assertEquals(CardType.AMERICAN_EXPRESS, CardType.detect("378282246310005"));
		assertEquals(CardType.AMERICAN_EXPRESS, CardType.detect("341111111111111"));
		assertEquals(CardType.UNKNOWN, CardType.detect("3782822463100051"));
		assertEquals(CardType.UNKNOWN, CardType.detect("361111111111111"));
	}

	@Test
	public void detectsDiscoverPrefixes() {
		assertEquals(CardType.DISCOVER, CardType.detect("6011111111111117"));
		assertEquals(CardType.DISCOVER, CardType.detect("6500000000000002"));
		assertEquals(CardType.DISCOVER, CardType.detect("6440000000000000"));
		assertEquals(CardType.UNKNOWN, CardType.detect("6430000000000000"));
	}

	@Test
	public void detectGivesUnknownNeverNull() {
		assertEquals(CardType.UNKNOWN, CardType.detect(null));
		assertEquals(CardType.UNKNOWN, CardType.detect(""));
		assertEquals(CardType.UNKNOWN, CardType.detect("4111 1111 1111 1111"));
		// A well-formed 16-digit number with an unsupported prefix is UNKNOWN too.
		assertEquals(CardType.UNKNOWN, CardType.detect("3530111333300000"));
	}

	@Test
	public void constantNamesAreTheCardFormBrandNames() {
		assertEquals("VISA", CardType.VISA.name());
		assertEquals("MASTERCARD", CardType.MASTERCARD.name());
		assertEquals("AMERICAN_EXPRESS", CardType.AMERICAN_EXPRESS.name());
		assertEquals("DISCOVER", CardType.DISCOVER.name());
	}
}
