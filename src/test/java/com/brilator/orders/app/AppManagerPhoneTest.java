/*
 * Pins AppManager.validatePhoneNumber and normalizePhoneNumber. Validation accepts 10 to 15 digits
 * with an optional leading plus and single spaces, and rejects null, dashes, doubled spaces and
 * letters. Normalising strips spaces and dashes and drops the leading 1 only from an 11-digit
 * result, so 1-312-555-0100 becomes 3125550100. A ten-digit number starting with 1, a
 * plus-prefixed number and a 12-digit number stay as they are, and null throws.
 */
package com.brilator.orders.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppManagerPhoneTest {

	@Test
	public void validatePhoneNumberAcceptsTenToFifteenDigitsWithOptionalPlusAndSingleSpaces() {
		assertTrue(AppManager.validatePhoneNumber("3125550100"));
		assertTrue(AppManager.validatePhoneNumber("+13125550100"));
		assertTrue(AppManager.validatePhoneNumber("+1 312 555 0100"));
		assertTrue(AppManager.validatePhoneNumber("123456789012345"));
	}

	@Test
	public void validatePhoneNumberRejectsEmptyShortLongAndPunctuatedNumbers() {
		assertFalse(AppManager.validatePhoneNumber(null));
		assertFalse(AppManager.validatePhoneNumber(""));
		assertFalse(AppManager.validatePhoneNumber("312555010"));
		assertFalse(AppManager.validatePhoneNumber("1234567890123456"));
		assertFalse(AppManager.validatePhoneNumber("312-555-0100"));
		// Two spaces in a row fail validation, though normalising would strip them.
		assertFalse(AppManager.validatePhoneNumber("312  555 0100"));
		assertFalse(AppManager.validatePhoneNumber("312555010a"));
	}

	@Test
	public void normalizePhoneNumberDropsSpacesDashesAndTheLeadingOneOfElevenDigits() {
		assertEquals("3125550100", AppManager.normalizePhoneNumber("1-312-555-0100"));
		assertEquals("3125550100", AppManager.normalizePhoneNumber(" 312 555  0100 "));
		assertEquals("3125550100", AppManager.normalizePhoneNumber("13125550100"));
	}

	@Test
	public void normalizePhoneNumberKeepsOtherNumbers() {
		assertEquals("1312555010", AppManager.normalizePhoneNumber("1312555010"));
		assertEquals("+13125550100", AppManager.normalizePhoneNumber("+1 312 555 0100"));
		assertEquals("231255501001", AppManager.normalizePhoneNumber("231255501001"));
	}

	@Test(expected = NullPointerException.class)
	public void normalizePhoneNumberThrowsOnNull() {
		AppManager.normalizePhoneNumber(null);
	}
}
