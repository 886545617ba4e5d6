package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore;

/** Home's grocery button with a card on file that is not activated leads to the profile's credit card tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardAlertTest {

	@Test
	public void activateCardNowOpensTheCreditCardTab() {
		DataStore data = AppFlow.server().data();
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
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CustomerProfileActivity profile = AppFlow.next(CustomerProfileActivity.class);
		ViewPager pager = profile.findViewById(R.id.pager);
		AppFlow.waitUntil(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getCurrentItem());
	}
}
