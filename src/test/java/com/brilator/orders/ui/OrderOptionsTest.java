/*
 * Walks the ordering screens from home through pickup, drop-off, ride details, payment and
 * summary, checking what the screens show and the order record the server stores. Most tests reach
 * the details screen through recentToRecent by picking saved places, then set options and a
 * callback number. They submit with OrderTaxiTest.submit, and committed yields the stored record.
 * Date and time are set by focusing a field and answering the picker that opens. Tests that change
 * the default locale or stop the server restore them in finally blocks.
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
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Locale;

import stubserver.DataStore.Rec;

/** Jobs 12 and 13: a taxi for later, ride options, estimates, promo code, desired cab. */
@RunWith(RobolectricTestRunner.class)
public class OrderOptionsTest {

	@Test
	public void taxiLaterWithTheBlueService() {
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_later);
		PickupupTimeActivity time = recentToRecent(PickupupTimeActivity.class);
		chooseDate(time, tomorrow);
		chooseTime(time, 10, 30);
		// 10:30 is shown in 12-hour form on screen but stored as 10:30:00.
		assertEquals("10:30 AM", text(time, R.id.edit_text_pickup_time));
		click(time, R.id.button_next);

		OrderDetailActivity detail = next(OrderDetailActivity.class);
		// The blue option is chosen only after its rate text contains a dollar sign.
		waitUntil(() -> text(detail, R.id.txt_rate_blue).contains("$"));
		click(detail, R.id.radio_button_blue);
		type(detail, R.id.auto_complete_text_view_number, "3125550100");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		Rec order = committed(submit(next(OrderSummaryActivity.class)));
		assertEquals(tomorrow + " 10:30:00", order.get("pickupDate"));
		// Choosing the blue option stores fleet 17, and the estimate text starts with the
		// guaranteed rate wording rather than the estimated one.
		assertEquals("17", order.get("fleetId"));
		assertEquals("1", order.get("statusCode"));
		assertTrue(order.get("estimatedRate").startsWith("Guaranteed Customer Rate"));
	}

	@Test
	public void rideOptionsEstimatesPromoCodeAndCalculatedRate() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		OrderDetailActivity detail = recentToRecent(OrderDetailActivity.class);
		// All five rate fields must contain a dollar sign before the test goes on to change
		// options.
		int[] rates = { R.id.txt_rate_any, R.id.txt_rate_van, R.id.txt_rate_no_van, R.id.txt_rate_blue, R.id.txt_rate_blue_van };
		waitUntil(() -> {
			for (int id : rates)
				if (!text(detail, id).contains("$"))
					return false;
			return true;
		});
		assertTrue(text(detail, R.id.txt_rate_any).startsWith("Estimated Rate: $"));
		// Starting from one passenger, three taps give 4, which already shows the van message.
		for (int i = 0; i < 3; i++)
			click(detail, R.id.button_passenger_plus);
		assertEquals("4", text(detail, R.id.text_view_num_passengers));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.text_view_van_request_message).getVisibility());
		// five passengers keep the van too
		click(detail, R.id.button_passenger_plus);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.text_view_van_request_message).getVisibility());
		// Back down to 4 passengers, which is what the stored order then holds, together with cab
		// type 2.
		click(detail, R.id.button_passenger_minus);
		((Spinner) detail.findViewById(R.id.spinner_no_of_taxis)).setSelection(1);
		// The lower-case code save5 is accepted and ends up as coupon id 9001 on the order.
		type(detail, R.id.edit_text_coupon_code, "save5");
		// Spaces are stripped from the callback number: 312 555 0100 is stored as 3125550100.
		type(detail, R.id.auto_complete_text_view_number, "312 555 0100");
		click(detail, R.id.button_next);

		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		OrderSummaryActivity summary = next(OrderSummaryActivity.class);
		// The calculated rate arrives as a toast, which is read through toast().
		click(summary, R.id.button_calculate_rate);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(toast().startsWith("Estimated Rate: $"));
		Rec order = committed(submit(summary));
		assertEquals("4", order.get("numPassengers"));
		assertEquals("2", order.get("cabTypeId"));
		assertEquals("9001", order.get("couponId"));
		assertEquals("3125550100", order.get("callBackNumber"));
	}

	@Test
	public void promoCodeCallbackAndBlueBookingTimeAreChecked() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_later);
		PickupupTimeActivity time = recentToRecent(PickupupTimeActivity.class);
		// A date of yesterday is refused with an alert, and the date field falls back to today.
		chooseDate(time, LocalDate.now().minusDays(1));
		assertEquals("Pickup Time Must Be in The Future.", shadowOf(OrderTaxiTest.alert()).getMessage().toString().trim());
		assertEquals(LocalDate.now().toString(), text(time, R.id.edit_text_pickup_date));
		click(time, R.id.button_next);

		OrderDetailActivity detail = next(OrderDetailActivity.class);
		// The blue van choice with today's pickup date is refused with a toast.
		click(detail, R.id.radio_button_blue_van);
		click(detail, R.id.button_next);
		assertEquals("American Blue Van order should be pre-booked 4 hrs in advance ", ShadowToast.getTextOfLatestToast());
		// Switching to any cab then stops at the empty callback number, and a five-digit number is
		// refused too.
		click(detail, R.id.radio_button_any);
		click(detail, R.id.button_next);
		assertNotNull(((EditText) detail.findViewById(R.id.auto_complete_text_view_number)).getError());
		type(detail, R.id.auto_complete_text_view_number, "12345");
		click(detail, R.id.button_next);
		assertNotNull(((EditText) detail.findViewById(R.id.auto_complete_text_view_number)).getError());
		type(detail, R.id.auto_complete_text_view_number, "3125550100");
		// A code the server does not validate leaves an error on the coupon field, and no screen
		// starts.
		type(detail, R.id.edit_text_coupon_code, "OLDCODE");
		click(detail, R.id.button_next);
		EditText coupon = detail.findViewById(R.id.edit_text_coupon_code);
		waitUntil(() -> coupon.getError() != null);
		assertEquals("Promo code not validated", coupon.getError().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void desiredCabIsValidatedForTheSouthDivision() {
		click(AppFlow.login("bob@example.com", "secret2"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Midway Airport");
		click(next(SelectDropoffActivity.class), R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "Oak Lawn");
		ResidenceAddressActivity drop = next(ResidenceAddressActivity.class);
		type(drop, R.id.edit_text_street1_address, "5200 W 95th St");
		click(drop, R.id.button_next);

		OrderDetailActivity detail = next(OrderDetailActivity.class);
		// The blue van card is hidden for this division.
		assertEquals(View.GONE, detail.findViewById(R.id.card_blue_van).getVisibility());
		type(detail, R.id.auto_complete_text_view_number, "7085550111");
		// Cab 999 is unknown and raises an alert. Cab 201 is accepted, and the order records 503
		// as both the desired cab id and the cab id.
		type(detail, R.id.edit_text_desired_cab, "999");
		click(detail, R.id.button_next);
		waitUntil(() -> OrderTaxiTest.alert() != null);
		final AlertDialog alert = OrderTaxiTest.alert();
		assertEquals("Cab 999 was not found.", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		type(detail, R.id.edit_text_desired_cab, "201");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		// Midway offers shared rides: the customer declines
		ShadowAlertDialog.reset();
		click(next(OrderSummaryActivity.class), R.id.button_submit_order);
		waitUntil(() -> OrderTaxiTest.alert() != null);
		// The negative button declines sharing, which is stored as doubling N.
		OrderTaxiTest.alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Rec order = committed(next(OrderReviewActivity.class));
		assertEquals("N", order.get("doubling"));
		assertEquals("503", order.get("desiredCabId"));
		assertEquals("503", order.get("cabId"));
	}

	// ---------------------------------------------------------------------------------------

	/** From the pickup kinds: recent place Elgin Library to recent place Davis St; returns the next screen. */
	private static <T extends android.app.Activity> T recentToRecent(Class<T> then) {
		// The pickup label Elgin Library and the drop-off label Davis St must both be among the
		// customer's recent places for this path.
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Elgin Library");
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Davis St");
		return next(then);
	}

	/** Focuses the date field and sets the picker that opens. */
	static void chooseDate(PickupupTimeActivity screen, LocalDate date) {
		// Focusing the field is what opens the picker, so the latest dialog after requestFocus is
		// taken as the date picker.
		screen.findViewById(R.id.edit_text_pickup_date).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so the LocalDate month is lowered by one: June, month
		// 6, is passed as 5.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.waitUntil(() -> true);
	}

	static void chooseTime(PickupupTimeActivity screen, int hour, int minute) {
		screen.findViewById(R.id.edit_text_pickup_time).requestFocus();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.waitUntil(() -> true);
	}

	static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		// A toast with no custom view, or one without an R.id.text child, falls back to
		// ShadowToast's plain text.
		TextView text = view == null ? null : view.findViewById(R.id.text);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
	}

	@Test
	public void theNextCustomerIsOfferedTheirOwnCallbackNumber() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		OrderDetailActivity jane = recentToRecent(OrderDetailActivity.class);
		// The first customer gets as far as the payment screen with a typed number; then the
		// second customer logs in during the same test.
		type(jane, R.id.auto_complete_text_view_number, "312-555-0100");
		click(jane, R.id.button_next);
		next(HowToPayActivity.class);
		click(AppFlow.login("bob@example.com", "secret2"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Midway Airport");
		AirportTest.residence(next(SelectDropoffActivity.class), "Oak Lawn", "5200 W 95th St");
		// Jane's number is not offered to Bob, who has none saved
		assertEquals("", text(next(OrderDetailActivity.class), R.id.auto_complete_text_view_number));
	}

	@Test
	public void aPromoCodeThatCannotBeCheckedStopsTheOrder() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		OrderDetailActivity detail = recentToRecent(OrderDetailActivity.class);
		waitUntil(() -> text(detail, R.id.txt_rate_blue_van).contains("$"));
		type(detail, R.id.auto_complete_text_view_number, "3125550100");
		type(detail, R.id.edit_text_coupon_code, "SAVE5");
		EditText coupon = detail.findViewById(R.id.edit_text_coupon_code);
		// the server is down: the check answers the connection error
		AppFlow.server().stop();
		try {
			click(detail, R.id.button_next);
			waitUntil(() -> coupon.getError() != null);
		} finally {
			AppFlow.server();
		}
		// A check that cannot reach the server gives the same error as an invalid code, and
		// nothing starts.
		assertEquals("Promo code not validated", coupon.getError().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aTimePickedInAnotherLanguageIsKept() {
		Locale was = Locale.getDefault();
		// The default locale is set JVM-wide and outlives the test, so it is restored in finally.
		Locale.setDefault(Locale.KOREA);
		try {
			LocalDate tomorrow = LocalDate.now().plusDays(1);
			click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_later);
			PickupupTimeActivity time = recentToRecent(PickupupTimeActivity.class);
			chooseDate(time, tomorrow);
			chooseTime(time, 15, 0);
			// 15:00 shows as 03:00 PM in the Korean default locale and reaches the server as
			// 15:00:00.
			assertEquals("03:00 PM", text(time, R.id.edit_text_pickup_time));
			click(time, R.id.button_next);
			OrderDetailActivity detail = next(OrderDetailActivity.class);
			type(detail, R.id.auto_complete_text_view_number, "3125550100");
			click(detail, R.id.button_next);
			click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
			assertEquals(tomorrow + " 15:00:00", committed(submit(next(OrderSummaryActivity.class))).get("pickupDate"));
		} finally {
			Locale.setDefault(was);
		}
	}
}
