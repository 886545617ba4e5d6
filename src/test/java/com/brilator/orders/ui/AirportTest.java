/*
 * Drives whole airport orders through the activities with AppFlow's click, type, pick and next
 * helpers, then reads the committed order record to check the fields the app sent. Each test logs
 * in first. Most go on to choose a pickup and drop-off, wait for a rate, pay in the taxi and
 * submit; submit declines a shared-ride offer and fails on any other alert. The flight screen
 * checks the flight with the server and may suggest a pickup time or report it unknown. An airport
 * drop-off leads to a return-ride offer, committed as a second order.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.AppFlow.click;
import static com.brilator.orders.ui.AppFlow.next;
import static com.brilator.orders.ui.AppFlow.type;
import static com.brilator.orders.ui.OrderTaxiTest.alert;
import static com.brilator.orders.ui.OrderTaxiTest.committed;
import static com.brilator.orders.ui.OrderTaxiTest.pick;
import static com.brilator.orders.ui.OrderTaxiTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import stubserver.DataStore.Rec;

/** Jobs 10 and 11: a taxi from the airport (now with a checked bag, later with the flight checked), to the airport with the return ride. */
@RunWith(RobolectricTestRunner.class)
public class AirportTest {

	@Test
	public void taxiNowFromTheAirportWithACheckedBag() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_airport_location);
		pick(next(AirportLocationActivity.class), R.id.list_view_airpots, "Terminal 3");
		AirportReadyToGoMessageActivity ready = next(AirportReadyToGoMessageActivity.class);
		((CheckBox) ready.findViewById(R.id.check_box_bag_check_in)).setChecked(true);
		click(ready, R.id.button_ok_ready_to_go);
		residence(next(SelectDropoffActivity.class), "Evanston", "1000 Central St");

		Rec order = committed(payInTaxiAndSubmit(next(OrderDetailActivity.class)));
		// Terminal 3 here and Terminal 2 in the return ride give the same pickupPublicPlaceId and
		// differ only in ppSeq.
		assertEquals("316861", order.get("pickupPublicPlaceId"));
		assertEquals("3", order.get("ppSeq"));
		assertEquals("Y", order.get("airportPickup"));
		assertEquals("Y", order.get("luggage"));
		assertEquals("1000 Central St", order.get("destStreet1"));
	}

	@Test
	public void taxiLaterFromTheAirportWithTheFlightChecked() {
		// Tomorrow keeps the arrival and the pickup in the future whenever the test runs.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_later);
		click(next(SelectPickupActivity.class), R.id.button_airport_location);
		pick(next(AirportLocationActivity.class), R.id.list_view_airpots, "Terminal 1");
		AirportReadyToGoMessageTaxiLaterActivity flight = next(AirportReadyToGoMessageTaxiLaterActivity.class);
		type(flight, R.id.edit_text_airline, "United Airlines");
		type(flight, R.id.edit_text_flight, "123");
		type(flight, R.id.edit_text_arrival_date, tomorrow.toString());
		type(flight, R.id.edit_text_arrival_time, "2:30 PM");
		// Cleared before the click, so alert() can only find a dialog that click raised.
		ShadowAlertDialog.reset();
		click(flight, R.id.button_ok_ready_to_go);
		// The flight check answers asynchronously, so the test waits for its dialog.
		AppFlow.waitUntil(() -> alert() != null);
		// The server knows the flight: it lands 14:30, so it suggests 20 minutes later.
		assertTrue(shadowOf(alert()).getMessage().toString().contains("Suggested Pickup Time is " + tomorrow + " 02:50 PM"));
		alert().dismiss();
		// 3:00 PM is after 14:50: no suggestion, straight on to the drop-off
		type(flight, R.id.edit_text_arrival_time, "03:00 PM");
		ShadowAlertDialog.reset();
		click(flight, R.id.button_ok_ready_to_go);
		residence(next(SelectDropoffActivity.class), "Evanston", "1000 Central St");
		PickupupTimeActivity time = next(PickupupTimeActivity.class);
		OrderOptionsTest.chooseDate(time, tomorrow);
		OrderOptionsTest.chooseTime(time, 15, 0);
		click(time, R.id.button_next);

		Rec order = committed(payInTaxiAndSubmit(next(OrderDetailActivity.class)));
		assertEquals("United Airlines", order.get("airline"));
		assertEquals("123", order.get("flightNumber"));
		assertEquals(tomorrow + " 15:00:00", order.get("pickupDate"));
	}

	@Test
	public void unknownFlightAsksBeforeGoingOn() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_later);
		click(next(SelectPickupActivity.class), R.id.button_airport_location);
		pick(next(AirportLocationActivity.class), R.id.list_view_airpots, "Midway");
		AirportReadyToGoMessageTaxiLaterActivity flight = next(AirportReadyToGoMessageTaxiLaterActivity.class);
		// no flight number: the screen says flight details help, NEXT goes on without them
		type(flight, R.id.edit_text_airline, "Southwest Airlines");
		click(flight, R.id.button_ok_ready_to_go);
		// With an airline but no flight number, the first NEXT only shows an Airline Information
		// dialog and stays on this screen.
		assertEquals("Airline Information", shadowOf(alert()).getTitle().toString());
		alert().dismiss();
		type(flight, R.id.edit_text_flight, "999");
		type(flight, R.id.edit_text_arrival_date, LocalDate.now().plusDays(2).toString());
		type(flight, R.id.edit_text_arrival_time, "6:00 PM");
		ShadowAlertDialog.reset();
		click(flight, R.id.button_ok_ready_to_go);
		AppFlow.waitUntil(() -> alert() != null);
		assertEquals("Flight Information Not Found", shadowOf(alert()).getTitle().toString());
		// The negative button of the not-found dialog goes on without a match, and the typed
		// flight number stays on the shared order.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(SelectDropoffActivity.class);
		assertEquals("999", AppManager.order.getFlightNumber());
	}

	@Test
	public void taxiToTheAirportAndTheReturnRide() {
		LocalDate later = LocalDate.now().plusDays(3);
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "Evanston");
		ResidenceAddressActivity address = next(ResidenceAddressActivity.class);
		type(address, R.id.edit_text_street1_address, "1000 Central St");
		click(address, R.id.button_next);
		click(next(SelectDropoffActivity.class), R.id.button_airport_location);
		pick(next(AirportDropOffActivity.class), R.id.list_view_airpots, "O'Hare");

		OrderReviewActivity review = payInTaxiAndSubmit(next(OrderDetailActivity.class));
		Rec out = committed(review);
		assertEquals("316861", out.get("destPublicPlaceId"));
		// The return-ride question comes from the review screen after submit has returned, because
		// submit would fail on any alert other than a shared-ride offer.
		AlertDialog ask = alert();
		assertEquals("Return Ride?", shadowOf(ask).getTitle().toString());
		// Accepting leads to the pickup time and then an airport pick for the second order.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		PickupupTimeActivity time = next(PickupupTimeActivity.class);
		OrderOptionsTest.chooseDate(time, later);
		OrderOptionsTest.chooseTime(time, 11, 0);
		click(time, R.id.button_next);
		pick(next(AirportLocationActivity.class), R.id.list_view_airpots, "Terminal 2");
		AirportReadyToGoMessageTaxiLaterActivity flight = next(AirportReadyToGoMessageTaxiLaterActivity.class);
		// No flight details are typed; the positive button of the dialog that follows goes on to
		// the summary.
		click(flight, R.id.button_ok_ready_to_go);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Rec back = committed(submit(next(OrderSummaryActivity.class)));
		assertEquals("316861", back.get("pickupPublicPlaceId"));
		assertEquals("2", back.get("ppSeq"));
		assertEquals("1000 Central St", back.get("destStreet1"));
		assertEquals(later + " 11:00:00", back.get("pickupDate"));
		// The return ride is committed as its own order with a different orderId.
		assertTrue(!back.get("orderId").equals(out.get("orderId")));
	}

	/** As OrderTaxiTest's, but the airports offer shared rides: the customer declines. */
	static OrderReviewActivity payInTaxiAndSubmit(OrderDetailActivity detail) {
		// The rate loads asynchronously, so the test waits until the text shows a dollar sign.
		AppFlow.waitUntil(() -> text(detail, R.id.txt_rate_any).contains("$"));
		type(detail, R.id.auto_complete_text_view_number, "312-555-0100");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		return submit(next(OrderSummaryActivity.class));
	}

	static OrderReviewActivity submit(OrderSummaryActivity summary) {
		ShadowAlertDialog.reset();
		click(summary, R.id.button_submit_order);
		// Submitting either starts the next activity or raises an alert; whichever comes first
		// ends the wait.
		AppFlow.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || alert() != null);
		// A share-the-ride offer is declined with the negative button; any other alert fails the
		// test with its message.
		if (alert() != null && shadowOf(alert()).getMessage().toString().contains("share the ride"))
			alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		else if (alert() != null)
			throw new AssertionError("alert: " + shadowOf(alert()).getMessage());
		return next(OrderReviewActivity.class);
	}

	/**
	 * Must be called while the drop-off screen is current; picks a residence in the given town and
	 * types the street.
	 */
	static void residence(SelectDropoffActivity dropoff, String town, String street) {
		click(dropoff, R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, town);
		ResidenceAddressActivity drop = next(ResidenceAddressActivity.class);
		type(drop, R.id.edit_text_street1_address, street);
		click(drop, R.id.button_next);
	}

	@Test
	public void aBagUncheckedOnReturnIsNotRecorded() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_airport_location);
		pick(next(AirportLocationActivity.class), R.id.list_view_airpots, "Terminal 3");
		AirportReadyToGoMessageActivity ready = next(AirportReadyToGoMessageActivity.class);
		// The same activity and checkbox are used again after moving on, as when the customer
		// comes back to this screen.
		CheckBox bag = ready.findViewById(R.id.check_box_bag_check_in);
		bag.setChecked(true);
		click(ready, R.id.button_ok_ready_to_go);
		next(SelectDropoffActivity.class);
		// back on the screen, the customer unchecks the bag
		bag.setChecked(false);
		// The second OK must clear the luggage flag set by the first, so the committed order
		// records N.
		click(ready, R.id.button_ok_ready_to_go);
		residence(next(SelectDropoffActivity.class), "Evanston", "1000 Central St");
		assertEquals("N", committed(payInTaxiAndSubmit(next(OrderDetailActivity.class))).get("luggage"));
	}
}
