/*
 * Runs the payment screens and delivery orders end to end through AppFlow. Each test signs in
 * against the StubServer and moves from screen to screen with next(), which waits for the activity
 * the app starts and opens it. At the end it submits the order summary and reads the order record
 * the server committed. Corporate account and e-ticket voucher both go through
 * ValidateCorporateAccountActivity by way of howToPay, while Google Pay and the delivery flow pick
 * straight from HowToPayActivity. State lives in the one server that AppFlow starts once and in
 * AppManager's static fields.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.AppFlow.click;
import static com.brilator.orders.ui.AppFlow.next;
import static com.brilator.orders.ui.AppFlow.type;
import static com.brilator.orders.ui.AppFlow.waitUntil;
import static com.brilator.orders.ui.OrderTaxiTest.alert;
import static com.brilator.orders.ui.OrderTaxiTest.committed;
import static com.brilator.orders.ui.OrderTaxiTest.pick;
import static com.brilator.orders.ui.OrderTaxiTest.submit;
import static com.brilator.orders.ui.OrderTaxiTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore.Rec;

/** Job 14 (corporate account, e-ticket voucher, Google Pay) and job 16 (grocery or food delivery). */
@RunWith(RobolectricTestRunner.class)
public class CorporateDeliveryTest {

	@Test
	public void corporateAccountPaysTheRide() {
		ValidateCorporateAccountActivity corp = howToPay(R.id.button_corporate_payment);
		// Validating with an empty account number must only mark the field with an error, before
		// any request is made.
		click(corp, R.id.button_validate);
		assertNotNull(((EditText) corp.findViewById(R.id.edit_text_account_number)).getError());
		type(corp, R.id.edit_text_account_number, "CA1002");
		// Drops Robolectric's record of earlier alert dialogs, so the wait below can only end on
		// the answer to this validation.
		ShadowAlertDialog.reset();
		click(corp, R.id.button_validate);
		waitUntil(() -> alert() != null);
		assertEquals("Invalid corporate account", shadowOf(alert()).getMessage().toString());
		alert().dismiss();
		// CA1001 is accepted, so this validation goes on to the summary instead of showing an
		// alert.
		type(corp, R.id.edit_text_account_number, "CA1001");
		click(corp, R.id.button_validate);

		OrderSummaryActivity summary = next(OrderSummaryActivity.class);
		assertEquals("Corporate Pay", text(summary, R.id.text_view_payment_type));
		// The committed order record must carry the corporate fields that the app got for CA1001.
		Rec order = committed(submit(summary));
		assertEquals("11", order.get("corpAcctId"));
		assertEquals("12001", order.get("approvedCustId"));
	}

	@Test
	public void eTicketVoucherNeedsItsNumber() {
		ValidateCorporateAccountActivity voucher = howToPay(R.id.button_eticket_voucher);
		assertEquals("E-Ticket Voucher", text(voucher, R.id.text_view_title));
		type(voucher, R.id.edit_text_account_number, "CA1001");
		// The voucher form also checks its code field: an account number alone leaves an error on
		// the code and opens no new screen.
		click(voucher, R.id.button_validate);
		assertNotNull(((EditText) voucher.findViewById(R.id.edit_text_code_number)).getError());
		type(voucher, R.id.edit_text_code_number, "V-2041");
		click(voucher, R.id.button_validate);

		OrderSummaryActivity summary = next(OrderSummaryActivity.class);
		assertEquals("Paying with an eTicket / voucher", text(summary, R.id.text_view_payment_type));
		// The voucher number is kept on the static AppManager.order as well as being shown on the
		// summary.
		assertEquals("V-2041", AppManager.order.getVoucherNumber());
		assertEquals("11", committed(submit(summary)).get("corpAcctId"));
	}

	@Test
	public void googlePayIsTheOrdersPaymentChoice() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		OrderDetailActivity detail = recentToRecent();
		click(detail, R.id.button_next);
		// Google Pay skips the validate screen and leads straight to the summary, and the
		// committed order has an empty corporate account id.
		click(next(HowToPayActivity.class), R.id.button_google_pay);
		OrderSummaryActivity summary = next(OrderSummaryActivity.class);
		assertEquals("Google Pay", text(summary, R.id.text_view_payment_type));
		Rec order = committed(submit(summary));
		assertEquals("0", order.get("isMobilePayOrder"));
		assertEquals("", order.get("corpAcctId"));
	}

	@Test
	public void groceryDeliveryNowFromAStoreToHome() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		// Waits for the card list to reach AppManager before the grocery button is pressed,
		// because the delivery is later paid with a stored card.
		waitUntil(() -> AppManager.creditCardList.size() > 0);
		click(home, R.id.button_grocery);
		click(next(DeliverySelectionActivity.class), R.id.button_delivery_now);
		GroceryAndFoodActivity what = next(GroceryAndFoodActivity.class);
		click(what, R.id.button_business);
		// Going on with no delivery option chosen only shows a message; once pickup is chosen, the
		// form then demands an order name.
		assertTrue(ProfileContactsTest.shown("Please select delivery option to continue"));
		((RadioButton) what.findViewById(R.id.rb_grocery_pickup)).performClick();
		click(what, R.id.button_business);
		assertNotNull(((EditText) what.findViewById(R.id.txt_field_order_name)).getError());
		type(what, R.id.txt_field_order_name, "Jane Doe");
		// This order number must turn up again in the committed order's pickup instructions.
		type(what, R.id.txt_field_order_num, "G-5531");
		click(what, R.id.button_business);

		pick(next(BusinessCityActivity.class), R.id.list_view_cities, "Elgin");
		SearchBusinessActivity store = next(SearchBusinessActivity.class);
		OrderTaxiTest.business(store, "Cafe", "Cafe Roma");
		click(store, R.id.button_next);
		SelectDropoffActivity drop = next(SelectDropoffActivity.class);
		((RadioButton) drop.findViewById(R.id.rb_curbside)).performClick();
		type(drop, R.id.txt_field_special_instructions, "Leave at the door");
		AirportTest.residence(drop, "Evanston", "1000 Central St");

		HowToPayActivity pay = next(HowToPayActivity.class);
		// The stored card is selected, so the order's creditCardId is that card's id in the server
		// data.
		click(pay, R.id.button_select_card);
		OrderSummaryActivity summary = next(OrderSummaryActivity.class);
		Rec order = committed(submit(summary));
		assertEquals("77", order.get("pickupPublicPlaceId"));
		assertEquals("1000 Central St", order.get("destStreet1"));
		assertEquals("25", order.get("cabTypeId"));
		assertEquals("7001", order.get("creditCardId"));
		assertTrue(order.get("pickupInstructions").contains("G-5531"));
	}

	@Test
	public void deliveryIsOfferedOnlyWhereTheServerSaysSo() {
		MainActivity home = AppFlow.login("bob@example.com", "secret2");
		// Bob's account gets no delivery, so home hides the grocery button and leaves the
		// AppManager flag false.
		assertEquals(android.view.View.GONE, home.findViewById(R.id.button_grocery).getVisibility());
		assertTrue(!AppManager.isFoodAndGroceryDeliveryAvailable);
	}

	/** Taxi now from a recent place to a recent place, ride options, then a choice on the payment screen. */
	private static ValidateCorporateAccountActivity howToPay(int button) {
		// Signs in as Jane, asks for a taxi now and takes both places from the recent lists. The
		// given payment button must lead to ValidateCorporateAccountActivity, which the corporate
		// and e-ticket buttons share.
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		OrderDetailActivity detail = recentToRecent();
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), button);
		return next(ValidateCorporateAccountActivity.class);
	}

	private static OrderDetailActivity recentToRecent() {
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Elgin Library");
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Davis St");
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		// The rate is filled in after the server answers, so the phone number is typed only once
		// the rate shows a dollar amount.
		waitUntil(() -> text(detail, R.id.txt_rate_any).contains("$"));
		type(detail, R.id.auto_complete_text_view_number, "312-555-0100");
		return detail;
	}
}
