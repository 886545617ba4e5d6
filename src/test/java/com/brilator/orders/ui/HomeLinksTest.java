/*
 * Logs in as a customer of each division, taps the driving link on the home screen and reads the
 * next activity the application recorded as started. It checks that this is a view intent whose
 * URL names the page for that customer's division.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home's "Driving with us" link opens the employment page of the customer's division in a browser. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

	@Test
	public void drivingWithUsOpensTheNorthPageForANorthCustomer() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		AppFlow.click(home, R.id.text_view_driving);
		// The tap is checked through the intent it started, not through any browser screen, so
		// only the action and the URL are fixed here.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.taxicab.example/ATOnlineOrderWeb/driverEmploymentNorth.jsp", browser.getDataString());
	}

	@Test
	public void drivingWithUsOpensTheSouthPageForASouthCustomer() {
		MainActivity home = AppFlow.login("bob@example.com", "secret2");
		AppFlow.click(home, R.id.text_view_driving);
		assertEquals("https://www.taxicab.example/ATOnlineOrderWeb/driverEmploymentSouth.jsp",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
