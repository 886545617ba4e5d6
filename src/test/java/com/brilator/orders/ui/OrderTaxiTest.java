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
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		street(address, "1200 Chur", "1200 Church St");
		type(address, R.id.edit_text_special_instructions_address, "Side door");
		click(address, R.id.button_next);

		click(next(SelectDropoffActivity.class), R.id.button_residence);
		pick(next(SelectCityActivity.class), R.id.list_view_cities, "Oak Lawn");
		ResidenceAddressActivity drop = next(ResidenceAddressActivity.class);
		street(drop, "5300 W 95", "5300 W 95th St");
		click(drop, R.id.button_next);

		OrderReviewActivity review = payInTaxiAndSubmit(next(OrderDetailActivity.class));
		Rec order = committed(review);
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
		assertEquals("12 Main St", text(business, R.id.edit_text_street1_address).trim());
		type(business, R.id.edit_text_special_instructions_address, "By the counter");
		click(business, R.id.button_next);

		click(next(SelectDropoffActivity.class), R.id.button_business);
		pick(next(BusinessCityActivity.class), R.id.list_view_cities, "Evanston");
		SearchBusinessActivity drop = next(SearchBusinessActivity.class);
		business(drop, "Hosp", "Evanston Hospital");
		click(drop, R.id.button_next);

		Rec order = committed(payInTaxiAndSubmit(next(OrderDetailActivity.class)));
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
		assertEquals("1234", order.get("pickupPublicPlaceId"));
		assertEquals("1000 Davis St", order.get("destStreet1"));
		assertEquals("1001", order.get("destCity"));
	}

	// ---------------------------------------------------------------------------------------
	// helpers shared by the order tests

	/** Waits for the estimates, types the callback number, pays in the taxi and submits. */
	static OrderReviewActivity payInTaxiAndSubmit(OrderDetailActivity detail) {
		waitUntil(() -> text(detail, R.id.txt_rate_any).contains("$"));
		type(detail, R.id.auto_complete_text_view_number, "312-555-0100");
		click(detail, R.id.button_next);
		click(next(HowToPayActivity.class), R.id.button_pay_in_taxi);
		return submit(next(OrderSummaryActivity.class));
	}

	static OrderReviewActivity submit(OrderSummaryActivity summary) {
		ShadowAlertDialog.reset();
		click(summary, R.id.button_submit_order);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || alert() != null);
		if (alert() != null)
			throw new AssertionError("alert: " + shadowOf(alert()).getMessage());
		return next(OrderReviewActivity.class);
	}

	/** The latest alert shown, other than a progress dialog; null if none. */
	static android.app.AlertDialog alert() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof android.app.ProgressDialog ? null : d;
	}

	/** The order on the server that the review screen shows. */
	static Rec committed(OrderReviewActivity review) {
		String conf = text(review, R.id.text_view_conf_number).replace("Confirmation #: ", "");
		Rec order = AppFlow.server().data().first("order", "confNumber", conf);
		assertNotNull("no order " + conf, order);
		assertTrue(text(review, R.id.text_view_pin_number).endsWith(order.get("pinNumber")));
		assertTrue(text(review, R.id.text_view_rate).contains(order.get("estimatedRate")));
		return order;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the row of the list whose text contains the given text. */
	static void pick(Activity activity, int listId, String rowText) {
		ListView list = activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (rowText(row).contains(rowText)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + rowText);
	}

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
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE;
		});
		pick(activity, R.id.list_view_businesses, name);
		assertEquals(name, text(activity, R.id.edit_text_search_business));
	}

	/** Types part of a street, waits for the suggestions and chooses one. */
	static void street(Activity activity, String typed, String suggestion) {
		activity.findViewById(R.id.edit_text_street1_address).requestFocus();
		type(activity, R.id.edit_text_street1_address, typed);
		ListView list = activity.findViewById(R.id.list_view_streets);
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE;
		});
		pick(activity, R.id.list_view_streets, suggestion);
		assertEquals(suggestion, text(activity, R.id.edit_text_street1_address));
	}
}
