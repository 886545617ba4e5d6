/*
 * Walks the taxi-now flow from login through the pickup and drop-off screens for each kind of
 * place, pays in the taxi, submits, and checks the order the stub server stored against what the
 * review screen shows. Screens are driven through AppFlow, and asynchronous work such as
 * estimates, suggestions and server answers is awaited with waitUntil polls, some of which advance
 * Robolectric's main looper. The static helpers here are also used by the other order tests, so
 * changing how rows are matched, alerts are found or orders are looked up affects them all. Two
 * tests keep one screen under an ActivityController and pause and resume it after later screens
 * have started, to use the same instance for pickup and drop-off.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.AppFlow.click;
import static com.brilator.orders.ui.AppFlow.next;
import static com.brilator.orders.ui.AppFlow.type;
import static com.brilator.orders.ui.AppFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.DataStore.Rec;

/** Jobs 5-8 of the order flow: a taxi now from a residence, a business, a common place, a recent place. */
@RunWith(RobolectricTestRunner.class)
public class OrderTaxiTest {

	@Test
	public void taxiNowFromResidenceToResidence() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		click(home, R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "Evanston");
		ResidenceAddressActivity address = next(ResidenceAddressActivity.class);
		// Types part of the street and picks the full suggestion, so the field ends up holding the
		// suggested text.
		street(address, "1200 Chur", "1200 Church St");
		type(address, R.id.edit_text_special_instructions_address, "Side door");
		click(address, R.id.button_next);

		click(next(SelectDropoffActivity.class), R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "Oak Lawn");
		ResidenceAddressActivity drop = next(ResidenceAddressActivity.class);
		// Two streets are chosen in turn; the later one replaces the earlier, and only 5300 W 95th
		// St reaches the order.
		street(drop, "9 W 95", "9 W 95th St");
		street(drop, "5300 W 95", "5300 W 95th St");
		click(drop, R.id.button_next);

		OrderReviewActivity review = payInTaxiAndSubmit(next(OrderDetailActivity.class));
		Rec order = committed(review);
		// Streets are stored as chosen, while towns are stored as city ids rather than names.
		assertEquals("1200 Church St", order.get("pickupStreet1"));
		assertEquals("1001", order.get("pickupCity"));
		assertEquals("5300 W 95th St", order.get("destStreet1"));
		assertEquals("1004", order.get("destCity"));
		assertEquals("Side door", order.get("pickupInstructions"));
		assertEquals("0", order.get("isMobilePayOrder"));
	}

	@Test
	public void taxiNowFromBusinessToBusiness() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		click(home, R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_business);
		pick(next(BusinessCityActivity.class), R.id.list_view_cities, "Elgin");
		SearchBusinessActivity business = next(SearchBusinessActivity.class);
		business(business, "Cafe", "Cafe Roma");
		// Choosing the business fills in its street; trim allows for spaces around it.
		assertEquals("12 Main St", text(business, R.id.edit_text_street1_address).trim());
		type(business, R.id.edit_text_special_instructions_address, "By the counter");
		click(business, R.id.button_next);

		click(next(SelectDropoffActivity.class), R.id.button_business);
		pick(next(BusinessCityActivity.class), R.id.list_view_cities, "Evanston");
		SearchBusinessActivity drop = next(SearchBusinessActivity.class);
		business(drop, "Hosp", "Evanston Hospital");
		click(drop, R.id.button_next);

		Rec order = committed(payInTaxiAndSubmit(next(OrderDetailActivity.class)));
		// Businesses are stored by public place id rather than by street.
		assertEquals("77", order.get("pickupPublicPlaceId"));
		assertEquals("1301", order.get("destPublicPlaceId"));
		assertEquals("By the counter", order.get("pickupInstructions"));
	}

	@Test
	public void taxiNowFromCommonPlaceToCommonPlace() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_my_common_location);
		pick(next(SelectCommonPickupActivity.class), R.id.list_view_common_pickups, "Home");
		click(next(SelectDropoffActivity.class), R.id.button_my_common_location);
		pick(next(SelectCommonDropoffLocationActivity.class), R.id.list_view_common_dropoff, "Work");

		Rec order = committed(payInTaxiAndSubmit(next(OrderDetailActivity.class)));
		// Common places are stored by their own ids, and the destination city comes from the Work
		// entry.
		assertEquals("4001", order.get("pickupCommonPlaceId"));
		assertEquals("4002", order.get("destCommonPlaceId"));
		assertEquals("1155", order.get("destCity"));
	}

	@Test
	public void taxiNowFromRecentPlaceToRecentPlace() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		click(home, R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentPickupActivity.class), R.id.list_view_recent_pickups, "Elgin Library");
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Davis St");

		Rec order = committed(payInTaxiAndSubmit(next(OrderDetailActivity.class)));
		// The recent pickup is stored by public place id, while the recent drop-off is stored as a
		// street with a city id.
		assertEquals("1234", order.get("pickupPublicPlaceId"));
		assertEquals("1000 Davis St", order.get("destStreet1"));
		assertEquals("1001", order.get("destCity"));
	}

	// ---------------------------------------------------------------------------------------
	// helpers shared by the order tests

	/** Waits for the estimates, types the callback number, pays in the taxi and submits. */
	static OrderReviewActivity payInTaxiAndSubmit(OrderDetailActivity detail) {
		// Waits for the estimate to show a dollar sign, since committed later checks that the
		// review's rate contains the stored estimated rate.
		waitUntil(() -> text(detail, R.id.txt_rate_any).contains("$"));
		type(detail, R.id.auto_complete_text_view_number, "312-555-0100");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		return submit(next(OrderSummaryActivity.class));
	}

	/**
	 * Clears old dialogs, then waits until either the next screen is started or an alert appears;
	 * any alert fails the test with its message, so flows that expect a dialog must submit on
	 * their own.
	 */
	static OrderReviewActivity submit(OrderSummaryActivity summary) {
		ShadowAlertDialog.reset();
		click(summary, R.id.button_submit_order);
		// peekNextStartedActivity leaves the intent on the queue, so next can still open that
		// screen.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || alert() != null);
		if (alert() != null)
			throw new AssertionError("alert: " + shadowOf(alert()).getMessage());
		return next(OrderReviewActivity.class);
	}

	/** The latest alert shown, other than a progress dialog; null if none. */
	static android.app.AlertDialog alert() {
		// ProgressDialog extends AlertDialog, so a progress dialog shown during a request would
		// otherwise count as an answer.
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof android.app.ProgressDialog ? null : d;
	}

	/** The order on the server that the review screen shows. */
	static Rec committed(OrderReviewActivity review) {
		// Strips the label to leave the key for the lookup: "Confirmation #: 123" gives "123".
		String conf = text(review, R.id.text_view_conf_number).replace("Confirmation #: ", "");
		Rec order = AppFlow.server().data().first("order", "confNumber", conf);
		assertNotNull("no order " + conf, order);
		// The pin and rate on screen must match the stored order, tying the review screen to the
		// server record.
		assertTrue(text(review, R.id.text_view_pin_number).endsWith(order.get("pinNumber")));
		assertTrue(text(review, R.id.text_view_rate).contains(order.get("estimatedRate")));
		return order;
	}

	static String text(Activity activity, int id) {
		// Works for any TextView subclass, EditText included.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the row of the list whose text contains the given text. */
	static void pick(Activity activity, int listId, String rowText) {
		// Builds each row fresh from the adapter, with no recycled view, and clicks the first row
		// whose joined text contains rowText; the match is a substring, so "Davis St" also matches
		// a longer row that includes it.
		ListView list = activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (rowText(row).contains(rowText)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				// Runs queued main-thread work, so the click's results, such as a started screen
				// or a toast, are in place before the caller checks them.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// No matching row fails the test instead of silently doing nothing.
		throw new AssertionError("no row " + rowText);
	}

	/**
	 * Joins the text of every TextView in the row, depth first, each followed by a space; other
	 * views add nothing, so a row with "Elgin Library" and "100 Main St" gives "Elgin Library 100
	 * Main St ".
	 */
	private static String rowText(View row) {
		if (row instanceof TextView)
			return ((TextView) row).getText().toString();
		StringBuilder b = new StringBuilder();
		if (row instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++)
				b.append(rowText(((android.view.ViewGroup) row).getChildAt(i))).append(' ');
		return b.toString();
	}

	/** Types part of a business name, waits for the matches and chooses one. */
	static void business(Activity activity, String typed, String name) {
		activity.findViewById(R.id.edit_text_search_business).requestFocus();
		type(activity, R.id.edit_text_search_business, typed);
		ListView list = activity.findViewById(R.id.list_view_businesses);
		// Each poll advances the main looper's clock by 200 ms so delayed search work can run; the
		// list counts as ready only with an adapter, at least one item and VISIBLE.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE;
		});
		pick(activity, R.id.list_view_businesses, name);
		// Choosing a match must replace the typed part with the full business name.
		assertEquals(name, text(activity, R.id.edit_text_search_business));
	}

	/** Types part of a street, waits for the suggestions and chooses one. */
	static void street(Activity activity, String typed, String suggestion) {
		activity.findViewById(R.id.edit_text_street1_address).requestFocus();
		type(activity, R.id.edit_text_street1_address, typed);
		ListView list = activity.findViewById(R.id.list_view_streets);
		// Same readiness test as for businesses, applied to the street suggestion list.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE;
		});
		pick(activity, R.id.list_view_streets, suggestion);
		// Choosing a suggestion must replace the typed part with the full street.
		assertEquals(suggestion, text(activity, R.id.edit_text_street1_address));
	}

	@Test
	public void anAirportStreetChangedBackToAStreetOfTheCity() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "Chicago");
		// Opened under a controller instead of next, so this screen can be brought back after Next
		// has moved on.
		ActivityController<ResidenceAddressActivity> screen = kept(ResidenceAddressActivity.class);
		ResidenceAddressActivity address = screen.get();
		type(address, R.id.edit_text_street1_address, "10000 W OHare Ave");
		click(address, R.id.button_next);
		next(SelectDropoffActivity.class);
		// The first street makes the pickup city one id.
		assertEquals("1156", AppManager.order.getPickupCity());
		// Pausing and resuming brings the kept screen back, and the same instance then takes a new
		// street.
		screen.pause().resume();
		type(address, R.id.edit_text_street1_address, "225 S Canal St");
		click(address, R.id.button_next);
		next(SelectDropoffActivity.class);
		// A second Chicago street sets the pickup city to a different id, so the earlier value is
		// not left behind.
		assertEquals("1155", AppManager.order.getPickupCity());
	}

	/** The business screen is brought back to front, so one instance serves the pickup and then the drop-off. */
	@Test
	public void theBusinessScreenComesBackForPickupAndDropOff() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_business);
		pick(next(BusinessCityActivity.class), R.id.list_view_cities, "Elgin");
		ActivityController<SearchBusinessActivity> screen = kept(SearchBusinessActivity.class);
		SearchBusinessActivity business = screen.get();
		business(business, "Cafe", "Cafe Roma");
		click(business, R.id.button_next);
		SelectDropoffActivity drop = next(SelectDropoffActivity.class);
		click(drop, R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "Evanston");
		// Takes the city screen's intent off the queue without opening it, so the kept business
		// screen is the one that comes back.
		started();

		// back to the pickup: Next keeps the business, and streets are those of its town
		screen.pause().resume();
		// Next on the returning screen keeps the chosen business as the pickup and starts the
		// following screen again.
		click(business, R.id.button_next);
		assertEquals("77", AppManager.order.getPickupPublicPlaceId());
		started();
		screen.pause().resume();
		// The street must be found among the suggestions offered for the pickup business's town.
		street(business, "404 N Spri", "404 N Spring St");

		// a drop-off typed by hand in another town
		click(drop, R.id.button_business);
		pick(next(BusinessCityActivity.class), R.id.list_view_cities, "Evanston");
		started();
		screen.pause().resume();
		// A street typed by hand with no business chosen; the drop-off then takes the picked
		// town's id as its city.
		type(business, R.id.edit_text_street1_address, "1000 Davis St");
		click(business, R.id.button_next);
		assertEquals("1001", AppManager.order.getDestinationCity());
		started();

		// the pickup's business refused as drop-off, then an address typed by hand
		click(drop, R.id.button_business);
		BusinessCityActivity city = next(BusinessCityActivity.class);
		type(city, R.id.edit_text_city, "Elgin");
		// Typing filters the city list; the pick waits until one match is left.
		waitUntil(() -> ((ListView) city.findViewById(R.id.list_view_cities)).getAdapter().getCount() == 1);
		pick(city, R.id.list_view_cities, "Elgin");
		started();
		screen.pause().resume();
		business.findViewById(R.id.edit_text_search_business).requestFocus();
		type(business, R.id.edit_text_search_business, "Cafe");
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return business.findViewById(R.id.list_view_businesses).getVisibility() == View.VISIBLE;
		});
		pick(business, R.id.list_view_businesses, "Cafe Roma");
		// The business already used as pickup is refused as drop-off with an alert.
		assertEquals("Pickup and Drop off cannot be same.", shadowOf(alert()).getMessage().toString());
		type(business, R.id.edit_text_street1_address, "404 N Spring St");
		click(business, R.id.button_next);
		// After the typed address, the drop-off has an empty public place id, so the refused
		// business was not kept.
		assertEquals("", AppManager.order.getDestinationPublicPlaceId());
	}

	/** Waits for the next screen that the app starts and returns its intent, without opening it. */
	static Intent started() {
		// A one-element array lets the lambda hand back the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Opens the next screen under its controller, so that the user can leave it and come back to it. */
	static <T extends Activity> ActivityController<T> kept(Class<T> screen) {
		// Builds the screen from the intent the app started and takes it through the full setup
		// lifecycle; started consumes that intent from the queue.
		return Robolectric.buildActivity(screen, started()).setup();
	}
}
