package com.brilator.orders.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppManagerAuthHeaderTest {

	@Test
	public void getAuthHeaderIsBasicWithBase64OfUserColonPassword() {
		String header = AppManager.getAuthHeader("user", "pass");
		assertTrue(header.startsWith("Basic "));
		assertEquals("Basic dXNlcjpwYXNz", header.trim());
	}

	@Test
	public void getAuthHeaderEndsWithTheLineBreakOfBase64Default() {
		assertTrue(AppManager.getAuthHeader("user", "pass").endsWith("\n"));
	}

	@Test
	public void getAuthHeaderDecodesBackToTheCredentials() {
		String encoded = AppManager.getAuthHeader("a:b", "p@ss word").substring("Basic ".length()).trim();
		assertEquals("a:b:p@ss word", new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
	}
}
