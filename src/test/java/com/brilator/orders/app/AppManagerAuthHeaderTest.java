/*
 * Checks that AppManager.getAuthHeader builds a Basic header from the user and password joined by
 * a colon. A user containing a colon and a password with @ and a space must decode back unchanged.
 */
package com.brilator.orders.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppManagerAuthHeaderTest {

	@Test
	public void getAuthHeaderIsBasicWithBase64OfUserColonPassword() {
		String header = AppManager.getAuthHeader("user", "pass");
		assertEquals("Basic dXNlcjpwYXNz", header);
	}

	@Test
	public void getAuthHeaderDecodesBackToTheCredentials() {
		String encoded = AppManager.getAuthHeader("a:b", "p@ss word").substring("Basic ".length());
		assertEquals("a:b:p@ss word", new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
	}
}
