/*
 * Checks that the city screens and the stub server apply matching town rules: the drop-off-only
 * town is left out of the pickup city list, an unknown town name and an empty street are refused,
 * and a Chicago-to-Chicago trip is refused on the drop-off city screen. Recent places are not
 * checked by the app's town rules, so one test seeds its own customer and recent places straight
 * into the server's data store and expects the server's own refusal at submit. Another test seeds
 * a second customer to show that a drop-off-only town, or a place with no public place id, is
 * accepted as a drop-off. Each seeding is guarded by a lookup, so its records are added only once.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.AppFlow.click;
import static com.brilator.orders.ui.AppFlow.next;
import static com.brilator.orders.ui.AppFlow.type;
import static com.brilator.orders.ui.AppFlow.waitUntil;
import static com.brilator.orders.ui.OrderTaxiTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore;

/** The town rules of the city screens and of the server, which must agree. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	@Test
	public void cityScreensRefuseDropOffOnlyPickupsSameTownTripsAndUnknownTowns() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		click(home, R.id.button_taxi_now);
		SelectPickupActivity pickup = next(SelectPickupActivity.class);
		click(pickup, R.id.button_residence);
		SelectCityActivity city = next(SelectCityActivity.class);
		// The pickup city list leaves out the drop-off-only town, while the drop-off business list
		// below must still show it.
		assertFalse(rows(city).contains("Rosemont-DROP OFF ONLY"));
		// A town name that matches no town is refused with an error on the city field.
		type(city, R.id.edit_text_city, "Nowhere");
		click(city, R.id.button_next);
		assertEquals(city.getString(R.string.err_invalid_city_name), error(city));
		type(city, R.id.edit_text_city, "");
		pick(city, R.id.list_view_cities, "Chicago");
		ResidenceAddressActivity address = next(ResidenceAddressActivity.class);
		// Next with an empty street is refused with the invalid-street error.
		click(address, R.id.button_next);
		assertEquals(address.getString(R.string.err_invalid_street_address), ((EditText) address.findViewById(R.id.edit_text_street1_address)).getError().toString());
		type(address, R.id.edit_text_street1_address, "225 S Canal St");
		click(address, R.id.button_next);

		click(next(SelectDropoffActivity.class), R.id.button_business);
		BusinessCityActivity business = next(BusinessCityActivity.class);
		assertEquals(true, rows(business).contains("Rosemont-DROP OFF ONLY"));
		// The pickup is in Chicago, so picking Chicago again as the drop-off city must be refused
		// and start no screen.
		pick(business, R.id.list_view_cities, "Chicago");
		assertEquals(business.getString(R.string.err_chicago_to_chicago), error(business));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void serverRefusesTheTripsTheAppRefuses() {
		DataStore data = AppFlow.server().data();
		// A fixed customer id lets the lookup below skip seeding when the customer is already in
		// the store.
		String id = "1601";
		if (data.first("customer", "customerId", id) == null) {
			data.add("customer", "customerId", id, "userName", "rules6@example.com", "password", "secret6", "firstName", "Rita",
					"lastName", "Rules", "townId", "956", "state", "IL", "phone", "8475550160", "division", "1", "delivery", "N", "disclaimer", "Y");
			// One recent place is in the drop-off-only town; the other two share a town, and the
			// last has an empty public place id, so the trip between those two passes the app and
			// is only refused by the server.
			data.add("recent", "recentId", "5601", "customerId", id, "publicPlaceId", "1501", "placeName", "Rosemont Convention Center",
					"street1", "5555 N River Rd", "townName", "Rosemont-DROP OFF ONLY", "state", "IL");
			data.add("recent", "recentId", "5602", "customerId", id, "publicPlaceId", "1801", "placeName", "Waukegan Station",
					"street1", "1 N Spring St", "townName", "Waukegan", "state", "IL");
			data.add("recent", "recentId", "5603", "customerId", id, "publicPlaceId", "", "placeName", "Grand Ave",
					"street1", "100 Grand Ave", "townName", "Waukegan", "state", "IL");
		}
		// Counted before the attempt; the server must not store the refused trip.
		int before = data.all("order").size();
		click(AppFlow.login("rules6@example.com", "secret6"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		SelectRecentPickupActivity recent = next(SelectRecentPickupActivity.class);
		pick(recent, R.id.list_view_recent_pickups, "Rosemont Convention Center");
		// A recent place in the drop-off-only town, picked as pickup, shows a toast and starts no
		// screen.
		assertEquals(recent.getString(R.string.err_dropoff_only_town), OrderOptionsTest.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// recent places are not checked by the app's town rules, so the server's answer is shown
		pick(recent, R.id.list_view_recent_pickups, "Waukegan Station");
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Grand Ave");
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		type(detail, R.id.auto_complete_text_view_number, "8475550160");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		// Cleared so the alert awaited after submit is the server's answer, not an older dialog.
		ShadowAlertDialog.reset();
		click(next(OrderSummaryActivity.class), R.id.button_submit_order);
		waitUntil(() -> OrderTaxiTest.alert() != null);
		// The server's refusal names both towns, and the order count must be unchanged.
		assertEquals("Trips from Waukegan to Waukegan are not served.", shadowOf(OrderTaxiTest.alert()).getMessage().toString());
		assertEquals(before, data.all("order").size());
	}

	/**
	 * Reads the error set on the city field, or null when there is none, so it can be compared
	 * with a string resource.
	 */
	private static String error(Activity activity) {
		CharSequence e = ((EditText) activity.findViewById(R.id.edit_text_city)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * Collects String.valueOf of each adapter item, so town names can be checked with contains.
	 */
	private static java.util.List<String> rows(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view_cities)).getAdapter();
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(String.valueOf(adapter.getItem(i)));
		return out;
	}

	@Test
	public void aDropOffOnlyTownOrAPlaceWithoutPickupsIsADropOff() {
		DataStore data = AppFlow.server().data();
		// A second fixed id with its own guard; its third recent place has an empty public place
		// id.
		String id = "1602";
		if (data.first("customer", "customerId", id) == null) {
			data.add("customer", "customerId", id, "userName", "rules7@example.com", "password", "secret7", "firstName", "Rob",
					"lastName", "Rules", "townId", "1001", "state", "IL", "phone", "8475550161", "division", "1", "delivery", "N", "disclaimer", "Y");
			data.add("recent", "recentId", "5611", "customerId", id, "publicPlaceId", "1302", "placeName", "Davis Street Station",
					"street1", "1000 Davis St", "townName", "Evanston", "state", "IL");
			data.add("recent", "recentId", "5612", "customerId", id, "publicPlaceId", "1501", "placeName", "Rosemont Convention Center",
					"street1", "5555 N River Rd", "townName", "Rosemont-DROP OFF ONLY", "state", "IL");
			data.add("recent", "recentId", "5613", "customerId", id, "publicPlaceId", "", "placeName", "Metra Train",
					"street1", "1 N Spring St", "townName", "Waukegan", "state", "IL");
		}
		click(AppFlow.login("rules7@example.com", "secret7"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Davis Street Station");
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		SelectRecentDropoffActivity drop = next(SelectRecentDropoffActivity.class);
		pick(drop, R.id.list_view_recent_dropoff, "Rosemont Convention Center");
		// Each assertNotNull takes the started intent off Robolectric's queue without opening that
		// screen, so the same drop-off screen can pick again; the drop-off-only town is accepted
		// and its id becomes the destination city.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("904", AppManager.order.getDestinationCity());
		pick(drop, R.id.list_view_recent_dropoff, "Metra Train");
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A place with no public place id is still accepted as a drop-off and kept by its name.
		assertEquals("Metra Train", AppManager.order.getDropoffLocation());
	}
}
