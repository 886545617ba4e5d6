/*
 * Signs in customers seeded in the StubServer and checks how home reacts to their cards. A card
 * that is not activated leads from the grocery button to the card tab of the profile, and an error
 * answer for the card list must not leave home's wait dialog showing.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore;

/** Home's grocery button with a card on file that is not activated leads to the profile's credit card tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardAlertTest {

	@Test
	public void activateCardNowOpensTheCreditCardTab() {
		DataStore data = AppFlow.server().data();
		// The server is shared between tests, so the fixed customer 1701 and card 7701 are added
		// only if missing; the card is stored as not activated.
		if (data.first("customer", "customerId", "1701") == null) {
			data.add("customer", "customerId", "1701", "userName", "ina@example.com", "password", "secret7", "firstName", "Ina",
					"lastName", "Card", "street1", "5 Elm St", "townId", "1001", "state", "IL", "zip", "60201", "phone", "8475550166",
					"division", "1", "delivery", "Y", "disclaimer", "Y");
			data.add("card", "cardId", "7701", "customerId", "1701", "cardType", "3", "label", "VISA 1111", "cardNumber", "4111111111111111",
					"expiry", "1230", "cvv", "123", "firstName", "Ina", "lastName", "Card", "billingState", "IL", "billingTownId", "1001",
					"street1", "5 Elm St", "zip", "60201", "outsideUS", "F", "isDefault", "1", "activated", "FALSE", "cell", "8475550166");
		}
		MainActivity home = AppFlow.login("ina@example.com", "secret7");
		AppFlow.click(home, R.id.button_grocery);
		// The grocery tap shows an alert at once, and its positive button opens the profile.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CustomerProfileActivity profile = AppFlow.next(CustomerProfileActivity.class);
		ViewPager pager = profile.findViewById(R.id.pager);
		// The pager gets its adapter later, so the selected tab is read only after that; index 3
		// is expected.
		AppFlow.waitUntil(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getCurrentItem());
	}

	/** A card list answered with an error (the account is gone) closes home's wait dialog. */
	@Test
	public void aCardListErrorClosesTheWaitDialog() {
		DataStore data = AppFlow.server().data();
		// A fresh id gives a new user name each time, since the server is shared.
		String id = data.nextId("customer", "customerId", 1001);
		DataStore.Rec customer = data.add("customer", "customerId", id, "userName", "gone" + id + "@example.com", "password", "secret8",
				"firstName", "Gus", "lastName", "Gone", "street1", "5 Elm St", "townId", "1001", "state", "IL", "zip", "60201",
				"phone", "8475550155", "division", "1", "delivery", "Y", "disclaimer", "Y");
		MainActivity first = AppFlow.login("gone" + id + "@example.com", "secret8");
		// A second home screen is built from the signed-in screen's intent, and the test waits
		// until its dialog is closed after the first load.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
		AppFlow.waitUntil(() -> !home.get().pDialog.isShowing());
		data.remove(customer);
		// With the customer removed, pausing and resuming makes home ask again, and the error
		// answer must still close the dialog.
		home.pause().resume();
		AppFlow.waitUntil(() -> !home.get().pDialog.isShowing());
	}
}
