/*
 * Drives the order screens under Robolectric from login to the payment choice and on to the
 * summary, then checks the order the stub server recorded. Most tests start from howToPay, which
 * reaches the payment screen through the account's recent pickup and drop-off, then take one
 * payment path: mobile pay, paying for someone else, or paying in the taxi. Submission and lookup
 * come from OrderTaxiTest, which finds the stored order by the confirmation number on the review
 * screen. Tests that expect no order compare the server's order count, or check that no further
 * screen was started.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.AppFlow.click;
import static com.brilator.orders.ui.AppFlow.next;
import static com.brilator.orders.ui.AppFlow.type;
import static com.brilator.orders.ui.AppFlow.waitUntil;
import static com.brilator.orders.ui.OrderTaxiTest.committed;
import static com.brilator.orders.ui.OrderTaxiTest.pick;
import static com.brilator.orders.ui.OrderTaxiTest.submit;
import static com.brilator.orders.ui.OrderTaxiTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore.Rec;

/** Jobs 14 (pay in taxi, mobile pay with a card on file, paying for someone else) and 15 (review and submit). */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

	@Test
	public void mobilePayWithTheCardOnFile() {
		HowToPayActivity pay = howToPay();
		click(pay, R.id.button_mobile_pay);
		MobilePayActivity mobile = next(MobilePayActivity.class);
		// The second address has no domain, so the whole comma-separated value must be refused
		// with a toast, leaving the screen in place for the corrected value typed below.
		type(mobile, R.id.edit_text_email, "jane@example.com,boss@");
		click(mobile, R.id.button_next);
		// The toast is compared exactly, so this text must match the app's message character for
		// character.
		assertEquals("Please enter valid email add", OrderOptionsTest.toast());
		type(mobile, R.id.edit_text_email, "jane@example.com,boss@example.com");
		click(mobile, R.id.button_next);
		// submit fails the test if an alert appears instead of the review screen; committed then
		// finds the stored order by the confirmation number shown.
		Rec order = committed(submit(next(OrderSummaryActivity.class)));
		// Mobile pay charges the account's card on file, so its id is stored and the mobile pay
		// flag is 1; both addresses are stored as typed, comma included.
		assertEquals("7001", order.get("creditCardId"));
		assertEquals("1", order.get("isMobilePayOrder"));
		assertEquals("jane@example.com,boss@example.com", order.get("customerEmail"));
	}

	@Test
	public void payingForSomeoneElse() {
		HowToPayActivity pay = howToPay();
		click(pay, R.id.button_paying_for_someone);
		AddEmailActivity someone = next(AddEmailActivity.class);
		// The space after the comma is kept, as the stored customerEmail below shows.
		type(someone, R.id.edit_text_email, "guest@example.com, boss@example.com");
		// Three digits are too few for a callback number, so Next must leave an error on the field
		// instead of moving on.
		type(someone, R.id.auto_complete_text_view_number, "555");
		click(someone, R.id.button_next);
		assertNotNull(((EditText) someone.findViewById(R.id.auto_complete_text_view_number)).getError());
		// The dashed form is accepted and stored as digits only: 847-555-0199 becomes 8475550199.
		type(someone, R.id.auto_complete_text_view_number, "847-555-0199");
		click(someone, R.id.button_next);
		Rec order = committed(submit(next(OrderSummaryActivity.class)));
		// Paying for someone else still uses the card on file but is not a mobile pay order, so
		// the flag is 0.
		assertEquals("7001", order.get("creditCardId"));
		assertEquals("0", order.get("isMobilePayOrder"));
		assertEquals("8475550199", order.get("callBackNumber"));
		assertEquals("guest@example.com, boss@example.com", order.get("customerEmail"));
	}

	@Test
	public void reviewAfterAgreeingToShareTheRide() {
		// Submitting this trip is expected to raise a share-the-ride question, so the shared
		// submit helper, which fails on any alert, cannot be used here.
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "O'Hare");
		ResidenceAddressActivity address = next(ResidenceAddressActivity.class);
		type(address, R.id.edit_text_street1_address, "6000 N Mannheim Rd");
		click(address, R.id.button_next);
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Davis St");
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		type(detail, R.id.auto_complete_text_view_number, "3125550100");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		OrderSummaryActivity summary = next(OrderSummaryActivity.class);
		assertTrue(text(summary, R.id.text_view_pickup_address).startsWith("6000 N Mannheim Rd"));

		// Clears earlier dialogs so the alert found after the click belongs to this submission.
		ShadowAlertDialog.reset();
		click(summary, R.id.button_submit_order);
		// The question arrives asynchronously, so this polls until a dialog other than a progress
		// dialog is shown.
		waitUntil(() -> OrderTaxiTest.alert() != null);
		AlertDialog doubling = OrderTaxiTest.alert();
		assertTrue(shadowOf(doubling).getMessage().toString().contains("share the ride"));
		// Accepting the share is what makes the stored order carry doubling set to Y.
		doubling.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OrderReviewActivity review = next(OrderReviewActivity.class);
		Rec order = committed(review);
		assertEquals("Y", order.get("doubling"));
		// The city picked from the list by name is stored as an id, together with a division.
		assertEquals("1156", order.get("pickupCity"));
		assertEquals("1", order.get("division"));
		// No time was chosen for a taxi now, so the review shows the pickup as now.
		assertEquals("Pickup: now", text(review, R.id.text_view_pickup_time));

		click(review, R.id.button_done);
		next(MainActivity.class);
	}

	@Test
	public void cancellingTheSummaryPlacesNoOrder() {
		// Counting first lets the test prove that cancelling adds no order, whatever earlier tests
		// stored.
		int before = AppFlow.server().data().all("order").size();
		OrderSummaryActivity summary = (OrderSummaryActivity) payInTaxi(howToPay());
		click(summary, R.id.button_cancel_summary);
		// Cancel asks for confirmation; the positive button confirms leaving the order.
		OrderTaxiTest.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(MainActivity.class);
		assertEquals(before, AppFlow.server().data().all("order").size());
		// After the main screen, nothing else may be started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------

	/** Jane, taxi now from the recent Elgin Library to the recent Davis St, to the payment choice. */
	private static HowToPayActivity howToPay() {
		// Reaches the payment screen with no payment choice made; the callback number is typed
		// before Next on the detail screen.
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Elgin Library");
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Davis St");
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		type(detail, R.id.auto_complete_text_view_number, "3125550100");
		click(detail, R.id.button_next);
		return next(HowToPayActivity.class);
	}

	/**
	 * Returns the summary typed as a plain Activity, so callers cast it back to
	 * OrderSummaryActivity.
	 */
	private static android.app.Activity payInTaxi(HowToPayActivity pay) {
		click(pay, R.id.button_pay_in_taxi);
		return next(OrderSummaryActivity.class);
	}

	@Test
	public void payingForSomeoneElseWithNoActivatedCardAsksForOne() {
		// A fresh customer, so the only card on the account is the one added next.
		Rec c = ProfileContactsTest.newCustomer();
		CreditCardTest.card(c, "4111111111111111", "1", "FALSE");
		MainActivity home = AppFlow.login(c.get("userName"), c.get("password"));
		// the profile loads the card that is not yet activated as the default one
		click(home, R.id.button_manage_profile);
		// Showing the profile's tab at index 3 is what loads the card; the test then goes on from
		// the home activity it kept.
		ProfileContactsTest.showTab(next(CustomerProfileActivity.class), 3);
		click(home, R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Evanston Hospital");
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Davis St");
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		type(detail, R.id.auto_complete_text_view_number, "3125559999");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_paying_for_someone);
		// With no activated card, Next here must stop with a toast and start no screen, even with
		// the email left blank.
		click(next(AddEmailActivity.class), R.id.button_next);
		assertEquals("Please add credit card as there is no card on file with this account.", OrderOptionsTest.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
