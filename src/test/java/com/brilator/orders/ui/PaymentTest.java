/*
 * Drives the payment screens from home under Robolectric. Each test seeds records in the shared
 * server data, signs in and picks a payment option from home's pop-up. It then picks a ride's row
 * or types a cab number, fills the detail screen and presses pay. Afterwards it reads the payment
 * record written to that data and compares it with the receipt text. The helpers must run in
 * order: paymentOptions, then payFor or detail, then receiptAfterPay or alertAfter. Pop-ups are
 * always taken as the latest popup window, so each helper acts on whatever the previous click
 * opened.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/** Jobs 21-23: paying a ride by card on file, by Google Pay and by corporate direct billing. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/** Google Pay and Square answering paid: a nonce instead of the stand-ins' "not available". */
	public static class PaidGooglePayActivity extends OrderPaymentDetailActivity {
		@Override
		void requestNonce(String total, GooglePayToSquare.OnNounceCreatedEvent createdEvent) {
			// Calls back at once, on the calling thread, with a nonce built from the total it is
			// given, so a total of 20.50 yields cnon:test-20.50 and the pay flow goes on.
			createdEvent.onNounceCreated("cnon:test-" + total);
		}
	}

	/**
	 * Only ever incremented, once per ride made; together with the order id it gives each ride a
	 * pickup place name of its own, and payFor finds the ride's row by that name.
	 */
	private static int count = 0;

	private static DataStore data() {
		return AppFlow.server().data();
	}

	/** An unpaid, completed ride of jane's in cab 101 (driver John Smith), with a place name of its own. */
	private static Rec ride(String estimatedRate) {
		DataStore d = data();
		// The confirmation number below is 77 followed by this id; the already-paid test expects
		// exactly that number in its alert.
		String id = d.nextId("order", "orderId", 20001);
		return d.add("order", "orderId", id, "confNumber", "77" + id, "customerId", "1001", "statusCode", "10", "fleetId", "1",
				"division", "1", "pickupDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
				"pickupPlaceName", "Pay Test " + (++count) + "-" + id, "pickupStreet1", "1000 Central St", "pickupCity", "1001",
				"pickupState", "IL", "cabId", "501", "driverId", "601", "estimatedRate", estimatedRate);
	}

	private static PopupWindow popup() {
		// Only the most recent popup window is returned, so this must be called after the click
		// that opens the wanted pop-up and before any other one opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void clickIn(PopupWindow popup, int id) {
		// performClick returns true only when a click listener handled the click, so a view
		// without one fails the test here. Idling the main looper then runs whatever the click
		// posted before the next step looks at the screen.
		assertTrue(popup.getContentView().findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in as jane, opens home's payment options and chooses one (card, Google Pay, direct billing). */
	private static MakePaymentActivity paymentOptions(int option) {
		return paymentOptions("jane@example.com", "secret1", option);
	}

	private static MakePaymentActivity paymentOptions(String user, String password, int option) {
		MainActivity home = AppFlow.login(user, password);
		// For direct billing it also waits for the corporate accounts to load, so the accounts
		// spinner has them when the detail screen opens.
		AppFlow.waitUntil(() -> AppManager.customerInfo.getHaveCCOFRegistered() && AppManager.creditCardList.size() > 0
				&& (option != R.id.button_direct_billing || AppManager.dbAccountsList.size() > 0));
		// The flag is forced on only for the Google Pay option, and before home's payment button
		// is clicked.
		if (option == R.id.button_google_pay)
			AppManager.isGooglePayAvailable = true;
		AppFlow.click(home, R.id.button_make_payment);
		clickIn(popup(), option);
		return AppFlow.next(MakePaymentActivity.class);
	}

	/** "Pay for this order" on the ride's row, then the cab number pop-up (cab pre-filled unless given). */
	private static void payFor(MakePaymentActivity pay, Rec ride, String cabNumber) {
		LinearLayout rows = pay.findViewById(R.id.payment_orders_layout);
		// A one-element array lets the lambda below store the row, since a lambda can only capture
		// effectively final locals.
		View[] row = new View[1];
		AppFlow.waitUntil(() -> {
			// Scans all rows on every poll and keeps the last one whose order text contains the
			// ride's place name; the wait ends once the list has loaded that row.
			for (int i = 0; i < rows.getChildCount(); i++)
				if (((TextView) rows.getChildAt(i).findViewById(R.id.text_view_order_info)).getText().toString().contains(ride.get("pickupPlaceName")))
					row[0] = rows.getChildAt(i);
			return row[0] != null;
		});
		assertTrue(row[0].findViewById(R.id.button_pay_for_this_order).performClick());
		EditText cab = popup().getContentView().findViewById(R.id.edit_text_cab_number);
		// Every ride made by ride() is in the same cab, so the pop-up must pre-fill 101 whatever
		// number is typed afterwards.
		assertEquals("101", cab.getText().toString());
		// With null the pre-filled 101 is kept; otherwise it is overwritten, as with 999 in the
		// unknown-cab test.
		if (cabNumber != null)
			cab.setText(cabNumber);
		clickIn(popup(), R.id.button_next);
	}

	private static OrderPaymentDetailActivity detail(MakePaymentActivity pay, Rec ride) {
		payFor(pay, ride, null);
		return AppFlow.next(OrderPaymentDetailActivity.class);
	}

	private static String text(OrderPaymentDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void selectAccount(OrderPaymentDetailActivity a, String label) {
		Spinner s = a.findViewById(R.id.spinner_accounts);
		// If several items match, the last one stays selected. If none match, the assertion below
		// fails.
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (s.getAdapter().getItem(i).toString().contains(label))
				s.setSelection(i);
		assertTrue(s.getSelectedItem().toString().contains(label));
	}

	private static String receiptAfterPay(OrderPaymentDetailActivity a) {
		AppFlow.click(a, R.id.button_pay);
		// The receipt view turns visible only once a payment has gone through, so this wait also
		// holds off the store reads that follow.
		AppFlow.waitUntil(() -> a.findViewById(R.id.text_view_receipt).getVisibility() == View.VISIBLE);
		return text(a, R.id.text_view_receipt);
	}

	private static String alertAfter(String contains) {
		// Only the latest alert dialog is examined. An older dialog that is still showing never
		// satisfies the wait.
		AppFlow.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(contains);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void payRideByCardOnFile() {
		Rec ride = ride("Estimated Rate: $20.00 (5.0 miles)");
		OrderPaymentDetailActivity a = detail(paymentOptions(R.id.button_credit_card), ride);
		// The fare comes from the estimated-rate text: $20.00 gives 20.00.
		assertEquals("20.00", text(a, R.id.edit_text_fare));
		assertEquals("John Smith (D17)", ((Spinner) a.findViewById(R.id.spinner_drivers)).getSelectedItem());
		selectAccount(a, "1111");
		// A tip of 3 on the 20.00 fare gives the 23.00 total checked in the payment record and on
		// the receipt.
		AppFlow.type(a, R.id.edit_text_tip, "3");

		String receipt = receiptAfterPay(a);
		// The payment is looked up by the ride's order id, so it cannot be confused with payments
		// from other tests.
		Rec p = data().first("payment", "orderId", ride.get("orderId"));
		assertEquals("7001", p.get("cardId"));
		assertEquals("23.00", p.get("total"));
		assertEquals("601", p.get("driverId"));
		assertTrue(receipt, receipt.contains("Approval code: " + p.get("approvalCode")));
		assertTrue(receipt, receipt.contains("Total: $23.00") && receipt.contains("Card: 4111 **** 1111"));
		AppFlow.click(a, R.id.button_done);
		AppFlow.next(MainActivity.class);
	}

	@Test
	public void payRideWithGooglePayUnpaidThenPaid() {
		Rec ride = ride("Estimated Rate: $18.50 (4.1 miles)");
		OrderPaymentDetailActivity a = detail(paymentOptions(R.id.button_google_pay), ride);
		assertEquals("sq0idp-north-stub-key", AppManager.authorizePaymentKey);
		assertEquals("1", AppManager.cabDivision);
		// Google Pay pays without a stored card or account, so the accounts spinner is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.spinner_accounts).getVisibility());
		// With the plain activity no nonce is produced, so the toast appears, no payment is
		// written and the pay button stays visible for another try.
		AppFlow.click(a, R.id.button_pay);
		AppFlow.waitUntil(() -> "Google Pay is not available".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(data().first("payment", "orderId", ride.get("orderId")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_pay).getVisibility());

		// The paying subclass gets the same intent, so it opens the same ride; only requestNonce
		// differs between the two screens.
		OrderPaymentDetailActivity paid = Robolectric.buildActivity(PaidGooglePayActivity.class, a.getIntent()).setup().get();
		AppFlow.type(paid, R.id.edit_text_tip, "2");
		String receipt = receiptAfterPay(paid);
		Rec p = data().first("payment", "orderId", ride.get("orderId"));
		assertEquals("GOOGLE_PAY", p.get("paymentType"));
		// 18.50 estimated plus a tip of 2 gives the 20.50 total.
		assertEquals("20.50", p.get("total"));
		assertTrue(receipt, receipt.contains("Approval code: " + p.get("approvalCode")) && receipt.contains("Total: $20.50"));
	}

	@Test
	public void payRideByCorporateDirectBilling() {
		Rec ride = ride("Estimated Rate: $20.00 (5.0 miles)");
		Rec account = data().first("approved", "approvedCustId", "12001");
		// The balance and ride count are read before paying. The assertions after paying read the
		// same record again, so they rely on the server updating it in place.
		double left = Double.parseDouble(account.get("remainingAmount"));
		int rides = Integer.parseInt(account.get("usedRides"));
		OrderPaymentDetailActivity a = detail(paymentOptions(R.id.button_direct_billing), ride);
		selectAccount(a, "Acme Widgets");

		String receipt = receiptAfterPay(a);
		Rec p = data().first("payment", "orderId", ride.get("orderId"));
		assertEquals("11", p.get("corpAcctId"));
		// A $20.00 ride lowers the remaining amount by exactly 20 and adds one to the used rides.
		assertEquals(left - 20, Double.parseDouble(account.get("remainingAmount")), 0.001);
		assertEquals(rides + 1, Integer.parseInt(account.get("usedRides")));
		assertTrue(receipt, receipt.contains("Paid: $20.00") && receipt.contains("Approval code: " + p.get("approvalCode")));
	}

	@Test
	public void directBillingPaysUpToThePerRideLimit() {
		Rec ride = ride("Estimated Rate: $90.00 (40.0 miles)");
		OrderPaymentDetailActivity a = detail(paymentOptions(R.id.button_direct_billing), ride);
		selectAccount(a, "Acme Widgets");
		String receipt = receiptAfterPay(a);
		// A $90.00 ride pays only 75.00 from the account, leaving 90.00 - 75.00 = 15.00 due on the
		// receipt.
		assertTrue(receipt, receipt.contains("Paid: $75.00") && receipt.contains("Balance due: $15.00"));
		assertTrue(receipt, receipt.contains("The account paid part of the fare."));
		assertEquals("75.00", data().first("payment", "orderId", ride.get("orderId")).get("paidAmount"));
	}

	@Test
	public void invoiceFromTheRateTextAndAmountMistakes() {
		Rec ride = ride("$25.00 (Fare $20.00) + Tip: $3 + Extras: $2.00");
		OrderPaymentDetailActivity a = detail(paymentOptions(R.id.button_credit_card), ride);
		// The fare field takes the fare plus extras from the rate text: 20.00 + 2.00 = 22.0. With
		// the tip of 3 this matches the 25.00 total shown.
		assertEquals("22.0", text(a, R.id.edit_text_fare));
		assertEquals("3", text(a, R.id.edit_text_tip));
		assertEquals("Fare includes extras: $2.00", text(a, R.id.text_view_extras));
		assertEquals("Total: $25.00", text(a, R.id.text_view_total));

		// A tip of 2.5 sets an error on the tip field instead of paying.
		AppFlow.type(a, R.id.edit_text_tip, "2.5");
		AppFlow.click(a, R.id.button_pay);
		assertNotNull(((EditText) a.findViewById(R.id.edit_text_tip)).getError());
		// An empty fare is refused with its own message, and still no payment may be written for
		// the ride.
		AppFlow.type(a, R.id.edit_text_fare, "");
		AppFlow.click(a, R.id.button_pay);
		assertEquals("Please enter the fare", ((EditText) a.findViewById(R.id.edit_text_fare)).getError().toString());
		AppFlow.waitUntil(() -> true);
		assertNull(data().first("payment", "orderId", ride.get("orderId")));
	}

	@Test
	public void unknownCabAndAnAlreadyPaidRideAreRefused() {
		Rec ride = ride("Estimated Rate: $20.00 (5.0 miles)");
		MakePaymentActivity pay = paymentOptions(R.id.button_credit_card);
		// A cab number the server does not know brings an alert and no detail screen, so the same
		// payment screen is reused below.
		payFor(pay, ride, "999");
		assertTrue(alertAfter("Invalid cab number 999").startsWith("Invalid cab number"));

		OrderPaymentDetailActivity a = detail(pay, ride);
		// The payment is added after the detail screen has opened, so the refusal comes from the
		// check made when pay is pressed.
		data().add("payment", "transactionId", data().nextId("payment", "transactionId", 90001), "orderId", ride.get("orderId"),
				"customerId", "1001", "total", "20.00");
		AppFlow.click(a, R.id.button_pay);
		assertEquals("Order " + ride.get("confNumber") + " is already paid", alertAfter("is already paid"));
		// After the refusal the pay button stays visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_pay).getVisibility());
	}

	@Test
	public void payACabByNumberWithoutAnOrder() {
		DataStore d = data();
		String id = d.nextId("customer", "customerId", 1001);
		d.add("customer", "customerId", id, "userName", "payer" + id + "@example.com", "password", "secret9", "firstName", "Pat",
				"lastName", "Payer", "street1", "1 Main St", "townId", "1001", "state", "IL", "zip", "60201", "phone", "8475550199",
				"division", "1", "delivery", "N", "disclaimer", "Y");
		// The new customer has one card on file and no orders, which satisfies paymentOptions'
		// wait for a registered card.
		d.add("card", "cardId", d.nextId("card", "cardId", 7001), "customerId", id, "cardType", "3", "label", "VISA 1111",
				"cardNumber", "4111111111111111", "expiry", "1230", "cvv", "123", "firstName", "Pat", "lastName", "Payer",
				"billingState", "IL", "billingTownId", "1001", "street1", "1 Main St", "zip", "60201", "outsideUS", "F",
				"billingId", d.nextId("card", "billingId", 8001), "isDefault", "1", "activated", "TRUE", "cell", "8475550199");
		paymentOptions("payer" + id + "@example.com", "secret9", R.id.button_credit_card);
		// With no ride to pick, the cab number pop-up opens without a row click, and its field
		// starts empty.
		AppFlow.waitUntil(() -> popup().getContentView().findViewById(R.id.edit_text_cab_number) != null);
		EditText cab = popup().getContentView().findViewById(R.id.edit_text_cab_number);
		assertEquals("", cab.getText().toString());
		cab.setText("102");
		clickIn(popup(), R.id.button_next);
		OrderPaymentDetailActivity a = AppFlow.next(OrderPaymentDetailActivity.class);
		assertEquals("Cab# 102", text(a, R.id.text_view_order_info));
		assertEquals("Maria Lopez (D18)", ((Spinner) a.findViewById(R.id.spinner_drivers)).getSelectedItem());
		AppFlow.type(a, R.id.edit_text_fare, "15");
		String receipt = receiptAfterPay(a);
		Rec p = d.first("payment", "customerId", id);
		// A payment made by cab number alone has an empty order id. It is found by customer id
		// instead, and cab and driver come from the cab typed.
		assertEquals("", p.get("orderId"));
		assertEquals("502", p.get("cabId"));
		assertEquals("602", p.get("driverId"));
		assertTrue(receipt, receipt.contains("Total: $15.00"));
	}

	/** Google Pay needs no card on file: an empty card list still fetches the cab's gateway key and division. */
	@Test
	public void googlePayWithoutCardsOnFileFetchesTheCabsKeyAndDivision() {
		DataStore d = data();
		String id = d.nextId("customer", "customerId", 1001);
		d.add("customer", "customerId", id, "userName", "gpay" + id + "@example.com", "password", "secret6", "firstName", "Gil",
				"lastName", "Pay", "street1", "1 Main St", "townId", "1001", "state", "IL", "zip", "60201", "phone", "8475550188",
				"division", "1", "delivery", "N", "disclaimer", "Y");
		// paymentOptions cannot be used here: its wait needs a card on file, which this customer
		// lacks.
		MainActivity home = AppFlow.login("gpay" + id + "@example.com", "secret6");
		AppManager.isGooglePayAvailable = true;
		// The key is cleared first, so the assertion below shows it was fetched again for cab 102.
		AppManager.authorizePaymentKey = "";
		AppFlow.click(home, R.id.button_make_payment);
		clickIn(popup(), R.id.button_google_pay);
		AppFlow.next(MakePaymentActivity.class);
		AppFlow.waitUntil(() -> popup().getContentView().findViewById(R.id.edit_text_cab_number) != null);
		((EditText) popup().getContentView().findViewById(R.id.edit_text_cab_number)).setText("102");
		clickIn(popup(), R.id.button_next);
		OrderPaymentDetailActivity a = AppFlow.next(OrderPaymentDetailActivity.class);
		assertEquals("Cab# 102", text(a, R.id.text_view_order_info));
		assertEquals("sq0idp-north-stub-key", AppManager.authorizePaymentKey);
		assertEquals("1", AppManager.cabDivision);
	}
}
